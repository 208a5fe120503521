/*
 * Shows a grid of tiles, each an image above a text label, sized to fill its parent at four
 * columns. A click or long click on a grid cell is passed on to that tile's image view, and the
 * image view's own listeners then call the tile's OnStyleboxItemListener. The grid holds the tile
 * array, and its adapter hands back those tile objects themselves as cell views. Adding or
 * removing a tile builds a new array and installs a new adapter over it. A tile can also switch
 * its image background between a pressed and a normal drawable, driven by a gesture detector that
 * a touch listener feeds.
 */
package com.ai.ipu.mobile.ui.comp.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.ipu.mobile.util.IpuMobileUtility;

/**
 * 1、 此组件为监听宫格的点击和长按事件；此组件中的grideview为平移拉伸，当grideview不足以满屏时，格子会被拉伸，以满足铺满grideview。
 * 2、 此组件的宽高是根据父容器自动控制；高度会充满整个容器，宽度会与父容器一致。
 * <p>
 * demo: StyleboxView fullScreen = new StyleboxView (this.getContext(), items); <br>
 * LinearLayout layout = new LinearLayout (this.getContext());<br>
 * layout.addView(fullScreen);
 * </p>
 * 
 */
public class StyleboxView extends GridView {

	/**
	 * Read only in createLayout, so the column count takes effect when that method runs.
	 */
	private int columnNum = 4;

	/**
	 * Grid positions index straight into this array, so the click listeners depend on it matching
	 * the adapter that is installed.
	 */
	private StyleboxItem[] styleboxItems;

	public StyleboxView(Context context, StyleboxItem[] styleboxItems) {
		super(context);
		this.styleboxItems = styleboxItems;
		// createLayout builds the adapter from styleboxItems, so the field has to be assigned
		// before this call.
		initialize();
	}

	private void initialize() {
		createLayout();
		super.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Going through performClick runs the OnClickListener set in
				// StyleboxItem.initialize, so tapping the cell and tapping the image reach the
				// same listener.
				styleboxItems[position].getImageView().performClick();
			}
		});
		super.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The image's long-click listener always returns true, so this reports the long
				// press as consumed.
				return styleboxItems[position].getImageView().performLongClick();
			}
		});
	}

	/**
	 * Public and returning this, so it can be called again; each call installs a new adapter over
	 * the current styleboxItems.
	 */
	public StyleboxView createLayout() {
		super.setLayoutParams(new GridView.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		super.setNumColumns(columnNum); // 设置每行列数
		super.setStretchMode(GridView.STRETCH_COLUMN_WIDTH); // 调整大小的模式
		super.setGravity(Gravity.CENTER);
		// Padding on the left, top and right only, none at the bottom.
		super.setPadding(20, 20, 20, 00);
		super.setHorizontalSpacing(20);
		super.setVerticalSpacing(20);
		super.setAdapter(new StyleBoxAdapter(styleboxItems));
		return this;
	}

	/**
	 * Compares by reference and keeps the last match; when no tile holds imageView it returns 0,
	 * the same value as the first tile.
	 */
	public int getItemPosition(ImageView imageView) {
		int position = 0;
		for (int i = 0; i < styleboxItems.length; i++) {
			if (styleboxItems[i].getImageView() == imageView) {
				position = i;
			}
		}
		return position;
	}

	/**
	 * 移出
	 * 
	 * @param postion
	 */
	public void removeItem(int postion) {
		// Builds an array one shorter; with four tiles and position 1, temp becomes items 0, 2 and
		// 3, each later item moved down one slot.
		if (postion < styleboxItems.length) {
			StyleboxItem[] temp = new StyleboxItem[styleboxItems.length - 1];
			for (int i = 0; i < (styleboxItems.length - 1); i++) {
				if (i < postion) {
					temp[i] = styleboxItems[i];
				} else {
					temp[i] = styleboxItems[i + 1];
				}
			}
			styleboxItems = temp;
			// A new adapter is needed because the old one still points at the previous array.
			setAdapter(new StyleBoxAdapter(styleboxItems));
		} else {
			IpuMobileUtility.error("传入的值非法！");
		}
	}

	public void addItem(StyleboxItem styleboxItem) {
		// Copies the array and appends at the end, so with three tiles the new one lands at index
		// 3.
		StyleboxItem[] temp = new StyleboxItem[styleboxItems.length + 1];
		for (int i = 0; i < styleboxItems.length; i++) {
			temp[i] = styleboxItems[i];
		}
		temp[styleboxItems.length] = styleboxItem;
		styleboxItems = temp;
		setAdapter(new StyleBoxAdapter(styleboxItems));
	}

	/**
	 * getView ignores convertView and returns the stored tile, so each position always shows the
	 * same view object.
	 */
	private class StyleBoxAdapter extends BaseAdapter {

		private StyleboxItem[] styleboxItems;

		public StyleBoxAdapter(StyleboxItem[] styleboxItems) {
			this.styleboxItems = styleboxItems;
		}

		@Override
		public int getCount() {
			return styleboxItems.length;
		}

		@Override
		public Object getItem(int position) {
			return styleboxItems[position];
		}

		@Override
		public long getItemId(int position) {
			// Returns -1 for a position out of range or a null entry; otherwise it returns the
			// tile view's own id.
			if (position < 0 || position >= getCount() || styleboxItems[position] == null) {
				return -1;
			}
			return styleboxItems[position].getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return styleboxItems[position];
		}

	}

	/**
	 * One grid cell: the image is centred at the top and the label is centred below it.
	 */
	public static class StyleboxItem extends RelativeLayout {

		private Context context;

		private ImageView imageView;

		private TextView textView;
		private Drawable image;
		private int resId;
		private String label;

		private OnStyleboxItemListener onStyleboxItemListener;

		private Drawable bgInDrawable;
		private Drawable bgOutDrawable;

		public StyleboxItem(Context context, Drawable image, String label) {
			super(context);
			this.context = context;
			this.image = image;
			// A Drawable has no resource id, so its hash code serves as the image view id that the
			// label's BELOW rule points at.
			this.resId = image.hashCode();
			this.label = label;
			initialize();
		}

		public StyleboxItem(Context context, int resId, String label) {
			super(context);
			this.context = context;
			this.image = context.getResources().getDrawable(resId);
			this.resId = resId;
			this.label = label;
			initialize();
		}

		private void initialize() {
			createLayout();
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getOnStyleboxItemListener() != null) {
						getOnStyleboxItemListener().onStyleboxItemClick(v);
					}

				}
			});
			imageView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (getOnStyleboxItemListener() != null) {
						getOnStyleboxItemListener().onStyleboxItemLongClick(v);
					}
					// Returning true consumes the long press, so Android does not also fire a
					// click when the finger lifts.
					return true;
				}
			});
		}

		private StyleboxItem createLayout() {
			super.setLayoutParams(new GridView.LayoutParams(
					GridView.LayoutParams.WRAP_CONTENT,
					GridView.LayoutParams.WRAP_CONTENT));
			imageView = new ImageView(this.context);
			RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			LayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			LayoutParams.addRule(RelativeLayout.ALIGN_TOP);
			// The label is placed with BELOW resId, so this id has to be set before the label's
			// rules are applied.
			imageView.setId(resId);
			imageView.setImageDrawable(image);

			this.addView(imageView, LayoutParams);
			textView = new TextView(this.context);
			textView.setText(label);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			LayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			LayoutParams.addRule(RelativeLayout.BELOW, resId);
			LayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			LayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
			this.addView(textView, LayoutParams);
			return this;
		}

		public StyleboxItem setTextColor(int color) {
			// A color of 0 is treated as "leave unchanged", so fully transparent black cannot be
			// set here.
			if (color != 0) {
				textView.setTextColor(color);
			}
			return this;
		}

		public StyleboxItem setTextSize(int size) {
			// Sizes of zero or less are ignored; TextView.setTextSize(float) reads the value in
			// scaled pixels.
			if (size > 0) {
				textView.setTextSize(size);
			}
			return this;
		}

		public StyleboxItem setImageBackground(int resid) {
			// Context must be an Activity; any other context makes this cast throw
			// ClassCastException.
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			// Despite the name, h is the screen width; at 1080 px wide the image is capped at 270
			// px high, and adjustViewBounds keeps its aspect ratio.
			int h = display.getWidth();
			imageView.setClickable(true);
			imageView.setBackgroundResource(resid);
			imageView.setAdjustViewBounds(true);
			imageView.setMaxHeight(h / 4);

			return this;
		}

		/**
		 * 按下和松开不同的背景
		 * 
		 * @param bgInDrawable
		 * @param bgOutDrawable
		 * @return
		 */
		public StyleboxItem setImageBackground(Drawable bgInDrawable,
				Drawable bgOutDrawable) {
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			int h = display.getWidth();
			imageView.setAdjustViewBounds(true);
			imageView.setMaxHeight(h / 4);
			imageView.setBackgroundDrawable(bgOutDrawable);
			this.bgInDrawable = bgInDrawable;
			this.bgOutDrawable = bgOutDrawable;
			// Returning false leaves the event to the ImageView's own handling, so its click and
			// long-click listeners still fire.
			imageView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {

					gestureDetector.onTouchEvent(e);
					// A cancel, such as the grid taking over a scroll, restores the normal
					// background, because the detector callbacks below do not cover that case.
					if (e.getAction() == MotionEvent.ACTION_CANCEL) {
						imageView.setBackgroundDrawable(bgOutDrawable);
					}
					return false;
				}
			});
			return this;
		}

		/**
		 * Initialized with the field, so it exists before the constructor body runs. Its callbacks
		 * read imageView and the two backgrounds only when a touch arrives. Press and single tap
		 * show the pressed background. Long press, a tap confirmed as not a double tap, and the
		 * end of a double tap restore the normal one.
		 */
		private GestureDetector gestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public void onShowPress(
							android.view.MotionEvent e) {
						imageView.setBackgroundDrawable(bgInDrawable);
					};

					@Override
					public void onLongPress(MotionEvent e) {
						imageView.setBackgroundDrawable(bgOutDrawable);
					}

					@Override
					public boolean onSingleTapUp(
							android.view.MotionEvent e) {
						imageView.setBackgroundDrawable(bgInDrawable);
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(
							android.view.MotionEvent e) {
						imageView.setBackgroundDrawable(bgOutDrawable);
						return true;
					}

					@Override
					public boolean onDoubleTapEvent(MotionEvent e) {
						// Only the lift of the second tap restores the background; returning false
						// leaves the event unconsumed.
						if (e.getAction() == MotionEvent.ACTION_UP) {
							imageView.setBackgroundDrawable(bgOutDrawable);
						}
						return false;
					}

				});

		public void setOnStyleboxItemListener(
				OnStyleboxItemListener onStyleboxItemListener) {
			// May be null; both image listeners check for null before calling it.
			this.onStyleboxItemListener = onStyleboxItemListener;
		}

		public OnStyleboxItemListener getOnStyleboxItemListener() {
			return onStyleboxItemListener;
		}

		public ImageView getImageView() {
			return imageView;
		}

		/**
		 * Both callbacks receive the image view, not the tile; StyleboxView.getItemPosition maps
		 * it back to a grid position.
		 */
		public static interface OnStyleboxItemListener {

			void onStyleboxItemClick(View view);

			void onStyleboxItemLongClick(View view);

		}

	}

}
