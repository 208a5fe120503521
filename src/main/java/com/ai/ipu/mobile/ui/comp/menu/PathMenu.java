/*
 * Builds a floating menu: a full-size layout holding one button per resource id plus a central
 * menu button, all stacked on one point until the menu opens. setPosition must run before the menu
 * is shown. It reads the screen size and the content area's top, picks a default diameter and
 * radius, and places every button on the central point. Touches on the central button drive the
 * rest: a long press can drag it, and a tap picks a Position from the nearby screen edges and then
 * opens or shuts the arc. Offsets come from computOffset, which resets radius and angle through
 * setCircle, and ButtonAnimationListener lays each button at its final spot when an animation
 * ends.
 */
package com.ai.ipu.mobile.ui.comp.menu;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ai.ipu.mobile.ui.anim.AnimationTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 悬浮菜单栏
 */
public class PathMenu extends RelativeLayout {

	/**
	 * Arc radius in pixels. computOffset overwrites it on every call, so it holds the value from
	 * the latest offset computation.
	 */
	private int radius;

	/**
	 * Duration in milliseconds of every open, shut and click animation.
	 */
	private int timeSpent = 300;

	/**
	 * Background alpha (0 to 255) of the central button while the menu is closed. Opening by tap
	 * sets 255, and closing restores this value.
	 */
	private int alpha = 127;
	/**
	 * Angle in radians between neighbouring buttons. Only setCircle sets it, and circle holds the
	 * arc span it was derived from.
	 */
	private float angle;
	private double circle = Math.PI;
	private boolean isOpen;
	private Button[] buttons;
	private Button menuBtn;
	private int[] resId;
	private int menuResId;
	private OnButtonClickListener onButtonClickListener;
	/**
	 * True once a move in the current touch has passed the jitter threshold. A release that ends a
	 * drag clears it and does not toggle the menu.
	 */
	private boolean isDrag;
	private boolean isLeft;
	private boolean isRight;
	private boolean isUp;
	private boolean isBottom;
	/**
	 * isCanDrag allows dragging right now and is false while the menu is open by tap. dragEnabled
	 * keeps the constructor's choice so that closing can restore it.
	 */
	private boolean isCanDrag;
	private boolean dragEnabled;
	private Map<String, Animation> animCache;
	/**
	 * Time of the last ACTION_DOWN, used to require a 300 ms hold before dragging.
	 */
	private long touchStartTime;
	private Window window;
	private int buttonDiameter;
	private Position position;
	/**
	 * Top of the window's content view, read once. Raw touch y minus this gives layout y.
	 */
	private int contentTopHeight;
	/**
	 * Left and bottom of the central button at touch down, used as the reference for the jitter
	 * check.
	 */
	private int menuBtnX;
	private int menuBtnY;
	/**
	 * Layout point of the stacked buttons. leftMargin is the left edge and bottomMargin is in fact
	 * the top edge, and every arc offset is applied to this point.
	 */
	private int leftMargin;
	private int bottomMargin;
	/**
	 * Radius as first set. It is kept for the edge tests on release because computOffset changes
	 * radius.
	 */
	private int originalRadius;
	int screenWidth;
	int screenHeight;

	/**
	 * Stores the resources and drag choice, then calls onFinishInflate directly so the buttons
	 * array exists before setCircle or setPosition reads it.
	 */
	public PathMenu(Window window, Context context, int[] resId, int menuResId, boolean isCanDrag) {
		super(context);
		this.window = window;
		this.resId = resId;
		this.menuResId = menuResId;
		this.isCanDrag = isCanDrag;
		this.dragEnabled = isCanDrag;
		animCache = new HashMap<String, Animation>();
		onFinishInflate();
	}

	public PathMenu(Window window, Context context, int[] resId, int menuResId) {
		this(window, context, resId, menuResId, false);
	}

	/**
	 * 设置按钮直径，仅在尚未设置时生效
	 * 
	 * @param buttonDiameter
	 *            按钮直径
	 * @return this
	 */
	public PathMenu setButtonDiameter(int buttonDiameter) {
		if (this.buttonDiameter <= 0) {
			this.buttonDiameter = buttonDiameter;
		}
		return this;
	}

	/**
	 * 设置弧半径，仅在尚未设置时生效
	 * 
	 * @param radius
	 *            弧半径
	 * @return this
	 */
	public PathMenu setRadius(int radius) {
		if (this.radius <= 0) {
			this.radius = radius;
			this.originalRadius = radius;
		}
		return this;
	}

	/**
	 * 动画执行时间
	 * 
	 * @param timeSpent
	 *            执行时间(ms)
	 * @return this
	 */
	public PathMenu setTimeSpent(int timeSpent) {
		this.timeSpent = timeSpent;
		return this;
	}

	/**
	 * 中间菜单按钮的透明度
	 * 
	 * @param alpha
	 *            透明度
	 * @return this
	 */
	public PathMenu setAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	/**
	 * 按圆的部分来设置按钮摆放方式
	 * 
	 * @param circle
	 *            1:圆，0.5：半圆，0.25：1/4圆
	 * @return this
	 */
	public PathMenu setCircle(float circle) {
		if (circle < 0) {
			circle = 0;
		}
		if (circle > 1) {
			circle = 1;
		}
		this.circle = (Math.PI * 2 * circle);
		// A full circle would put the first and last buttons on the same spot, so it divides by
		// the count. A partial arc divides by count minus one so both ends are used. With 5
		// buttons, 0.5 gives pi/4 steps from 0 to pi; with 4 buttons, 1 gives pi/2 steps.
		if (1 - circle < 0.0001) {
			this.angle = (float)this.circle / buttons.length;
		} else {
			this.angle = (float)this.circle / (buttons.length - 1);
		}
		return this;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		Resources r = this.getResources();
		int length = this.resId.length;
		buttons = new Button[length];

		for (int i = 0; i < length; i++) {
			buttons[i] = new Button(this.getContext());
			// The tag carries the index, which clickListener parses back.
			buttons[i].setTag(String.valueOf(i));
			buttons[i].setOnClickListener(clickListener);
			buttons[i].setBackgroundDrawable(r.getDrawable(this.resId[i]));
			addView(buttons[i]);
		}

		menuBtn = new Button(this.getContext());
		menuBtn.setTag(String.valueOf(length));
		// The central button gets a touch listener rather than a click listener so onTouch can
		// tell taps from drags.
		menuBtn.setOnTouchListener(touchListener);
		menuBtn.setBackgroundDrawable(r.getDrawable(this.menuResId));
		addView(menuBtn);
		// Stays hidden until setPosition places the buttons.
		this.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	/**
	 * 设置中心按钮的位置
	 * 
	 * @param x
	 * @param y
	 */
	public void setPosition(int x, int y) {
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		if (contentTopHeight <= 0) {
			contentTopHeight = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		}
		// These defaults apply only if nothing was set before. On a 720 px wide screen the
		// diameter becomes 90 and the radius 180.
		setButtonDiameter(screenWidth / 8);
		setRadius(buttonDiameter * 2);
		// x is the horizontal center and y the bottom, both in screen coordinates. Subtracting the
		// content top converts to layout space, so y 1000 with diameter 90 and content top 50
		// gives a top of 860.
		leftMargin = x - buttonDiameter / 2;
		bottomMargin = y - buttonDiameter - contentTopHeight;

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.height = buttonDiameter;
		params.width = buttonDiameter;
		params.setMargins(leftMargin, bottomMargin, 0, 0);
		// One shared LayoutParams stacks every button on the central one and hides it, after its
		// running animation is cleared.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].clearAnimation();
			buttons[i].setLayoutParams(params);
			buttons[i].setVisibility(View.INVISIBLE);
		}
		menuBtn.clearAnimation();
		menuBtn.setLayoutParams(params);
		menuBtn.getBackground().setAlpha(alpha);
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * 展开菜单
	 * 
	 * @param x
	 *            中间按钮位置
	 * @param y
	 */
	public void openMenu(int x, int y) {
		// 重置按钮位置
		setPosition(x, y);

		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setVisibility(View.VISIBLE);
			// 计算原始点
			int fromXDelta = (int)(radius * Math.sin(this.angle * i - Math.PI / 2.0d));
			int fromYDelta = (int)(radius * Math.cos(this.angle * i - Math.PI / 2.0d));
			// 动画位移
			Animation anim = animOpen(fromXDelta, -fromYDelta, timeSpent);
			// The listener lays the button at margin plus offset when the animation ends. Y is
			// subtracted because layout y grows downward.
			anim.setAnimationListener(new ButtonAnimationListener(buttons[i],
					leftMargin + fromXDelta, bottomMargin - fromYDelta));
			buttons[i].startAnimation(anim);
		}
		isOpen = true;
	}

	public void openMenu(Position position) {

		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setVisibility(View.VISIBLE);
			// 计算原始点
			int fromXDelta = computOffset(position, i)[0];
			// computOffset also sets radius and angle for the position. Its positive y means up,
			// hence the negation for the animation and the subtraction for the final top.
			int fromYDelta = computOffset(position, i)[1];
			// 动画位移
			Animation anim = animOpen(fromXDelta, -fromYDelta, timeSpent);
			anim.setAnimationListener(new ButtonAnimationListener(buttons[i],
					leftMargin + fromXDelta, bottomMargin - fromYDelta));
			buttons[i].startAnimation(anim);
		}
		// The central button goes fully opaque, and dragging stops while the menu is open.
		menuBtn.getBackground().setAlpha(255);
		isOpen = true;
		isCanDrag = false;
	}

	/**
	 * 收缩菜单
	 * 
	 * @param position
	 */
	public void shutMenu(Position position) {
		for (int i = 0; i < buttons.length; i++) {
			// Without a position the menu was opened at coordinates, so the same arc is used.
			int[] offset = position != null ? computOffset(position, i) : new int[] {
					(int)(radius * Math.sin(this.angle * i - Math.PI / 2.0d)),
					(int)(radius * Math.cos(this.angle * i - Math.PI / 2.0d)) };
			float fromXDelta = offset[0];
			float fromYDelta = offset[1];
			// The offset is passed with X negated and Y kept, the reverse of openMenu's signs, so
			// the button travels back toward the center point.
			buttons[i].startAnimation(animShut(buttons[i], -fromXDelta, fromYDelta, timeSpent));
		}
		isOpen = false;
		isCanDrag = dragEnabled;
	}

	/**
	 * 执行弧度展开动画
	 * 
	 * @param fromXDelta
	 *            x轴开始值
	 * @param fromYDelta
	 *            y轴开始值
	 * @param duration
	 *            执行时间
	 * @return 动画
	 */
	private Animation animOpen(float fromXDelta, float fromYDelta, long duration) {
		return AnimationTool.createTranslate(0, 0, fromXDelta, fromYDelta, duration);
	}

	/**
	 * 执行菜单收缩动画
	 * 
	 * @param button
	 *            被执行动画按钮
	 * @param fromXDelta
	 *            x轴开始值
	 * @param fromYDelta
	 *            y轴开始值
	 * @param duration
	 *            执行时间
	 * @return 动画
	 */
	private Animation animShut(final Button button, final float fromXDelta, final float fromYDelta,
			final long duration) {
		// Spins the button two turns about its center. When the spin ends, the return translation
		// starts with fill-after, the button is set invisible right after, and its listener lays
		// it back at the margins.
		Animation anim = AnimationTool.createRotate(-720f, 0.5f, 0.5f, duration);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation anim = AnimationTool.createTranslate(0, 0, fromXDelta, fromYDelta,
						duration);
				anim.setFillAfter(true);
				anim.setAnimationListener(new ButtonAnimationListener(button, leftMargin,
						bottomMargin));
				button.startAnimation(anim);
				button.setVisibility(View.INVISIBLE);
			}
		});
		return anim;
	}

	/**
	 * 执行按钮点击动画
	 * 
	 * @param button
	 *            被执行动画按钮
	 * @param fromXScale
	 *            x轴开始值
	 * @param fromYScale
	 *            y轴开始值
	 * @param duration
	 *            执行时间
	 * @return 动画
	 */
	private Animation animClick(Button button, float fromXScale, float fromYScale, long duration) {
		// Scales about the button's center with an accelerate-decelerate curve. clickListener
		// passes 2 for the clicked button and 0.1 for the others.
		Animation anim = AnimationTool.createScale(fromXScale, fromYScale, 0.5f, 0.5f, duration);
		anim.setInterpolator(this.getContext(),
				android.R.anim.accelerate_decelerate_interpolator);
		anim.setAnimationListener(new ButtonAnimationListener(button, leftMargin, bottomMargin));
		// Creating the animation already marks the menu closed, so at the end each listener hides
		// its button and restores the central alpha.
		isOpen = false;
		isCanDrag = dragEnabled;
		return anim;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void reset() {
		if (isOpen) {
			// With no stored position, shutMenu falls back to the arc used by openMenu(int, int).
			this.shutMenu(position);
		}
		isOpen = false;
		isCanDrag = dragEnabled;
	}

	/**
	 * Moves a button to its real final rectangle when an animation ends, since view animations
	 * change only drawing and not layout.
	 */
	class ButtonAnimationListener implements Animation.AnimationListener {

		private Button button;
		private int left;
		private int bottom;

		public ButtonAnimationListener(Button button, int left, int bottom) {
			this.button = button;
			this.left = left;
			this.bottom = bottom;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			this.button.clearAnimation();
			// left and bottom are the top-left corner, and the size is the diameter.
			this.button.layout(left, bottom, left + buttonDiameter, bottom + buttonDiameter);
			this.button.postInvalidate();
			// When the menu is closed, the button is hidden and the central button returns to its
			// closed alpha.
			if (!isOpen()) {
				this.button.setVisibility(View.INVISIBLE);
				menuBtn.getBackground().setAlpha(alpha);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Makes the view focusable in touch mode and requests focus. A null view is ignored.
	 */
	private void focusView(View v) {
		if (v != null) {
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			v.requestFocus();
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button animates, then the optional callback receives the same index.
			int index = Integer.parseInt((String)v.getTag());
			for (int i = 0; i < buttons.length; i++) {
				if (i == index) {
					buttons[i].startAnimation(animClick(buttons[i], 2f, 2f, timeSpent));
				} else {
					buttons[i].startAnimation(animClick(buttons[i], 0.1f, 0.1f, timeSpent));
				}
			}
			if (onButtonClickListener != null) {
				onButtonClickListener.onButtonClick(v, index);
			}
		}
	};

	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int bw = menuBtn.getWidth();
			int bh = menuBtn.getHeight();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 触摸开始
				touchStartTime = System.currentTimeMillis();
				// 使当前view获得焦点
				focusView(menuBtn);
				// Records the central button's left and bottom as the drag reference.
				menuBtnX = menuBtn.getLeft();
				menuBtnY = menuBtn.getBottom();
				break;
			case MotionEvent.ACTION_MOVE:
				// 拖动事件
				long spent = System.currentTimeMillis() - touchStartTime;
				// Dragging needs a 300 ms hold and drag allowed. The first drag step needs the
				// finger more than an eighth of the diameter away from the button center (11 px
				// for a 90 px button), which filters jitter.
				if (spent >= 300 && isCanDrag) {
					int x = (int)event.getRawX();
					int y = (int)event.getRawY();
					// 防抖动
					if (!isDrag) {
						if (Math.abs(menuBtnX + bw / 2 - x) > buttonDiameter / 8
								|| Math.abs(menuBtnY + contentTopHeight - bh / 2 - y) > buttonDiameter / 8) {
							isDrag = true;
						}
					}
					if (isDrag) {
						// center on finger
						int top = y - bh / 2 - contentTopHeight;
						int bottom = y + bh / 2 - contentTopHeight;
						int left = x - bw / 2;
						int right = x + bw / 2;

						if (y < bh / 2 + contentTopHeight) {
							top = 0;
							bottom = bh;
						}
						if (screenHeight - y - bh / 2 <= 0) {
							top = screenHeight - contentTopHeight - bh;
							bottom = screenHeight - contentTopHeight;
						}
						if (x <= bw / 2) {
							left = 0;
							right = bw;
						}
						if (x >= screenWidth - bw / 2) {
							left = screenWidth - bw;
							right = screenWidth;
						}

						menuBtn.layout(left, top, right, bottom);
						menuBtn.postInvalidate();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// 触摸松手
				if (!isOpen()) {
					int left = menuBtn.getLeft();
					int bottom = menuBtn.getBottom();
					leftMargin = left;
					bottomMargin = bottom - bh;
					for (int i = 0; i < buttons.length; i++) {
						buttons[i].layout(left, bottomMargin, left + bw, bottom);
						buttons[i].postInvalidate();
						if (buttons[i].getVisibility() == View.VISIBLE)
							buttons[i].setVisibility(View.INVISIBLE);
					}
				}
				// A release that ended a drag only clears the flag; any other release toggles the
				// menu.
				if (isDrag) {
					isDrag = false;
				} else {
					if (!isOpen()) {
						int left = menuBtn.getLeft();
						int bottom = menuBtn.getBottom();

						// 预先判断所处位置
						if (left + buttonDiameter / 2 < originalRadius) {
							isLeft = true;
						} else {
							isLeft = false;
						}

						if (screenWidth - left - buttonDiameter / 2 < originalRadius) {
							isRight = true;
						} else {
							isRight = false;
						}

						if (bottom - buttonDiameter / 2 - contentTopHeight < originalRadius) {
							isUp = true;
						} else {
							isUp = false;
						}

						if (screenHeight - bottom - buttonDiameter / 2 < originalRadius) {
							isBottom = true;
						} else {
							isBottom = false;
						}

						position = getPosition(isLeft, isRight, isUp, isBottom);
						openMenu(position);
					} else {
						shutMenu(position);
					}
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
		}
	};

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	public interface OnButtonClickListener {
		public void onButtonClick(View v, int index);
	}

	/**
	 * 判断按钮位置
	 * 
	 * @param isLeft
	 * @param isRight
	 * @param isUp
	 * @param isBootom
	 * @return
	 */
	private Position getPosition(boolean isLeft, boolean isRight, boolean isUp, boolean isBootom) {

		// Bottom wins over top and right over left. With no flag set the result is CENTER, which
		// opens a full circle.
		if (isBootom) {
			if (isRight) {
				return Position.BOTTOM_RIGHT;
			} else if (isLeft) {
				return Position.BOTTOM_LEFT;
			} else {
				return Position.BOTTOM_CENTER;
			}
		}
		if (isUp) {
			if (isRight) {
				return Position.TOP_RIGHT;
			} else if (isLeft) {
				return Position.TOP_LEFT;
			} else {
				return Position.TOP_CENTER;
			}
		}
		if (isRight) {
			return Position.RIGHT_CENTER;
		} else if (isLeft) {
			return Position.LEFT_CENTER;
		} else {
			return Position.CENTER;
		}

	}

	/**
	 * 根据菜单所在位置，动态生成按钮展开的坐标
	 * 
	 * @param position
	 * @param index
	 * @return 返回按钮的x,y轴坐标
	 */
	private int[] computOffset(Position position, int index) {
		int x = 0;
		int y = 0;
		// Radius is rebuilt from the diameter on each call. The even nonzero codes are the four
		// corners, and they get 1.5 times as much, so 180 becomes 270.
		radius = buttonDiameter * 2;
		// 角落位置使用更大的半径
		if (position.getPosition() != 0 && position.getPosition() % 2 == 0) {
			radius = (int)(radius * 1.5);
		}
		// Each case picks an arc share and a starting phase that turns the arc away from the
		// nearby edges, with x = r·sin and y = r·cos and y upward. For BOTTOM_CENTER with 3
		// buttons the angle is pi/2, giving (-r,0), (0,r) and (r,0): left, up and right.
		switch (position) {
		case TOP_CENTER:
			setCircle(0.5f);
			x = (int)(radius * Math.sin(this.angle * index + Math.PI / 2.0d));
			y = (int)(radius * Math.cos(this.angle * index + Math.PI / 2.0d));
			break;
		case TOP_RIGHT:
			setCircle(0.25f);
			x = (int)(radius * Math.sin(this.angle * index + Math.PI));
			y = (int)(radius * Math.cos(this.angle * index + Math.PI));
			break;
		case RIGHT_CENTER:
			setCircle(0.5f);
			x = (int)(radius * Math.sin(this.angle * index + Math.PI));
			y = (int)(radius * Math.cos(this.angle * index + Math.PI));
			break;
		case BOTTOM_RIGHT:
			setCircle(0.25f);
			x = (int)(radius * Math.sin(this.angle * index - Math.PI / 2.0d));
			y = (int)(radius * Math.cos(this.angle * index - Math.PI / 2.0d));
			break;
		case BOTTOM_CENTER:
			setCircle(0.5f);
			x = (int)(radius * Math.sin(this.angle * index - Math.PI / 2.0d));
			y = (int)(radius * Math.cos(this.angle * index - Math.PI / 2.0d));
			break;
		case BOTTOM_LEFT:
			setCircle(0.25f);
			x = (int)(radius * Math.sin(this.angle * index));
			y = (int)(radius * Math.cos(this.angle * index));
			break;
		case LEFT_CENTER:
			setCircle(0.5f);
			x = (int)(radius * Math.sin(this.angle * index));
			y = (int)(radius * Math.cos(this.angle * index));
			break;
		case TOP_LEFT:
			setCircle(0.25f);
			x = (int)(radius * Math.sin(this.angle * index + Math.PI / 2.0d));
			y = (int)(radius * Math.cos(this.angle * index + Math.PI / 2.0d));
			break;
		case CENTER:
			setCircle(1);
			x = (int)(radius * Math.sin(this.angle * index));
			y = (int)(radius * Math.cos(this.angle * index));
			break;
		}
		return new int[] { x, y };
	}

	/**
	 * Codes 0 to 8. computOffset treats the even nonzero codes 2, 4, 6 and 8 as corners.
	 */
	public enum Position {

		/**
		 * 指定菜单所在位置
		 */
		CENTER(0), TOP_CENTER(1), TOP_RIGHT(2), RIGHT_CENTER(3), BOTTOM_RIGHT(4), BOTTOM_CENTER(5), BOTTOM_LEFT(
				6), LEFT_CENTER(7), TOP_LEFT(8);

		private int position;

		private Position(int position) {
			this.position = position;
		}

		public int getPosition() {
			return position;
		}

	}

	/**
	 * Only stores the value that reset and shutMenu use. The next tap on a closed menu replaces
	 * it.
	 */
	public PathMenu setPosition(Position position) {
		this.position = position;
		return this;
	}
}
