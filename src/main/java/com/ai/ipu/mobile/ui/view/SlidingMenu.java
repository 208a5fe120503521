/*
 * Wraps one view in a transparent full-size frame so it can be shown as a side panel over the page
 * stack. openSlidingMenu sizes and places the wrapped view from screen ratios and raises this
 * frame to the front, and closeSlidingMenu raises the host's flipper layout above it again. isOpen
 * only records which of the two was called last.
 */
package com.ai.ipu.mobile.ui.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.ui.UiTool;
import com.ai.ipu.mobile.ui.layout.ConstantParams;

/**
 * <p>
 * <h1>侧滑菜单组件</h1>
 * 将View转换为侧滑菜单。
 * </p>
 * <p>
 * <h1></h1>
 * 用SlidingMenu代替容器组件具有此特殊效果
 * <p>
 * EditText edt = new EditText(this);
 * SlidingMenu sm = new SlidingMenu(ipu, edt);
 * sm.openSlidingMenu(0.5, 1, 1, 0);
 * 
 */
public class SlidingMenu extends FrameLayout {

	private IIpuMobile ipumobile;
	private View slidingView;
	private boolean isOpen = false;

    public SlidingMenu(IIpuMobile ipumobile, View slidingView) {
		super(ipumobile.getActivity());
		this.ipumobile = ipumobile;
		this.slidingView = slidingView;
		// Added without layout params, so the frame supplies FrameLayout.LayoutParams, which the
		// cast in openSlidingMenu depends on.
		addView(slidingView);
		setLayoutParams(ConstantParams.getFillParams(FrameLayout.LayoutParams.class, true));
		super.setBackgroundColor(0);
	}

	public View getSlidingView() {
		return slidingView;
	}

	/**
	 * Size comes from screen size times the width and height ratios, and the margins place the
	 * view within the space left over; for example on a 1080-pixel-wide screen, widthRatio 0.5
	 * gives 540 and xRatio 1 gives a left margin of 540, putting the panel at the right edge.
	 */
	public void openSlidingMenu(double widthRatio, double heightRatio, double xRatio, double yRatio) {
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) slidingView.getLayoutParams();
		flp.width = (int) (UiTool.getScreenWidth() * widthRatio);
		flp.height = (int) (UiTool.getScreenHeight() * heightRatio);
		flp.leftMargin = (int) ((UiTool.getScreenWidth() - flp.width) * xRatio);
		flp.topMargin = (int) ((UiTool.getScreenHeight() - flp.height) * yRatio);
		slidingView.setLayoutParams(flp);
		
		super.bringToFront();
		super.postInvalidate();
		isOpen = true;
	}

	public void openSlidingMenu() {
		// Defaults to half the screen width, full height, at the top left corner.
		openSlidingMenu(0.5, 1, 0, 0);
	}

	public void closeSlidingMenu() {
		// Nothing is moved or hidden on this frame; closing works by stacking the host's flipper
		// layout above it.
		ipumobile.getFlipperLayout().setLayoutParams(ipumobile.getFlipperLayout().getLayoutParams());
		ipumobile.getFlipperLayout().bringToFront();
		ipumobile.getFlipperLayout().postInvalidate();
		isOpen = false;
	}

	public boolean isOpen() {
		return isOpen;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
