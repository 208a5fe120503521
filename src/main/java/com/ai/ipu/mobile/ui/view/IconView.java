/*
 * Text view that draws its text with the remixicon.ttf font from the app assets, so its text shows
 * icon glyphs. The string constants are characters of that font, meant to be set as the text.
 */
package com.ai.ipu.mobile.ui.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconView extends TextView {
	public static final String ICON_BACK = "\uea64";
	public static final String ICON_CLOSE = "\ueb99";
	public static final String ICON_MORE = "\uef78";
	public static final String ICON_SERACH = "\uf0d1";
	public static final String ICON_SHARE = "\uf0fe";
	public static final String ICON_REFRESH = "\uf064";
	public static final String ICON_COPY = "\uecd3";

	public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IconView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		AssetManager mgr = context.getAssets();
		// The font is loaded again from assets each time an IconView is built, in every
		// constructor.
		Typeface typeFace = Typeface.createFromAsset(mgr, "remixicon.ttf");
		setTypeface(typeFace);
	}
}
