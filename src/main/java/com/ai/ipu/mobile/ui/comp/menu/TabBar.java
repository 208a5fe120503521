/*
 * TabBar is a TabHost that stacks its tab strip and a content frame in a vertical LinearLayout,
 * with the strip above or below the content. Each constructor calls createLayout and then
 * setContents, which adds the caller's views to the frame. setTabBarItem must follow: it builds
 * one tab per item, links each tab to a content view by id, and installs a listener that swaps
 * selected and unselected text colors, icons and backgrounds. The field currTabIndex is written by
 * that listener and read by setCurrentTab, which uses it to pick the animation direction, and by
 * the fling detector, which uses it to step between tabs.
 */
package com.ai.ipu.mobile.ui.comp.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ai.ipu.mobile.ui.anim.AnimationManager;
import com.ai.ipu.mobile.ui.anim.AnimationTool;

/**
 * 菜单栏.<br>
 */
public class TabBar extends TabHost {
	/** 上下结构的tab */
	public static final int BAR_TOP = 0;
	/**
	 * createLayout puts the strip below the content for any value other than BAR_TOP, not only for
	 * this constant.
	 */
	public static final int BAR_BOTTOM = 1;

	/** 3种动画 */
	public static final int ANIM_LEFT_RIGHT = 1;
	/**
	 * These codes are matched in setAnimation(int); any other value keeps the current animations
	 * but still turns animation on.
	 */
	public static final int ANIM_SHUT_OPEN = 2;// 开关门
	public static final int ANIM_ALPHA = 3;// 透明

	/**
	 * Tab i shows contents[i % contents.length], so there can be fewer views than items: with 5
	 * items and 3 views, tab 3 shows view 0 and tab 4 shows view 1.
	 */
	private View[] contents;
	private Context context; // 上下文对象
	/**
	 * Captured once when the layout is built; a fling must travel more than a seventh of it, e.g.
	 * 1080 / 7 = 154 px.
	 */
	private int screenWidth; // 屏幕宽度
	private FrameLayout frameLayout;
	private TabWidget tabWidget;
	private int barGravity = BAR_TOP; // tab所在的位置,默认在上面
	private TabHost.OnTabChangeListener tabChangeListener; // tab改变监听事件
	private OnTabBarChangeListener tabBarChangeListener; // tab栏改变事件
	private boolean isScroll = false; // tab栏是否可以水平滚动
	/**
	 * Index of the last tab handled by the change listener; setCurrentTab compares against it
	 * before the superclass switches tabs.
	 */
	private int currTabIndex = 0; // 当前tab索引号
	/**
	 * Stays 0 until setTabBarItem runs, so before then a forward fling can never advance.
	 */
	private int itemCount; // tab总个数

	/** 动画 */
	private boolean isAnimation = false;
	/**
	 * inLeft and outRight play when moving to a lower index; inRight and outLeft play when moving
	 * to a higher one.
	 */
	private Animation inLeft, inRight, outLeft, outRight;
	
	/**
	 * 构造方法.<br>
	 * @param context	上下文对象
	 * @param contents	菜单对应的视图对象
	 */
	@SuppressWarnings("deprecation") 
	public TabBar(Context context, View[] contents) {
		super(context, null);
		this.context = context;
		// createLayout must run first, because setContents adds views to the frameLayout that
		// createLayout creates; this constructor leaves isScroll false and the strip on top.
		this.createLayout();
		this.setContents(contents); // 一个tab对应一个菜单。
	}

	/**
	 * 构造方法.<br>
	 * @param context	上下文对象
	 * @param contents	菜单对应的视图对象
	 * @param isScroll	tab栏是否可以水平滚动(针对menuitem数量比较多时)
	 * @param barGravity	tab栏的位置(BAR_TOP，BAR_BOTTOM)
	 */
	public TabBar(Context context, View[] contents, boolean isScroll,
			int barGravity) {
		super(context, null);
		this.context = context;
		// Both flags are assigned before createLayout because it reads them to choose the scroll
		// wrapper and the stacking order.
		this.isScroll = isScroll;
		this.barGravity = barGravity; // tab所在的位置,默认在上面
		this.createLayout(); // 布局
		this.setContents(contents); // 一个tab对应一个菜单。
	}
	
	/**
	 * Creates the layout: a vertical parent layout holding the tab bar
	 * (optionally inside a horizontal scrollview) and the content.
	 */
	private void createLayout() {
		// The context must be an Activity, or this cast throws; the screen width comes from its
		// default display.
		Activity activity = (Activity) this.context;
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

		LinearLayout.LayoutParams params = null;
		LinearLayout tableLayout = new LinearLayout(this.context); // 创建布局对象
		// 参数：宽、高
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		tableLayout.setLayoutParams(params); // 设置布局大小
		tableLayout.setOrientation(LinearLayout.VERTICAL);
		tableLayout.setGravity(Gravity.TOP);

		//tab 容器 // tab栏所占比例
		LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The strip and the content frame split the height by weight, with this 2 set against the
		// frame's 23.
		tabParams.weight = 2;
		this.tabWidget = new TabWidget(this.context); // tab栏
		// setup() finds the strip and the frame through these two framework ids, so both must be
		// set before setup runs.
		this.tabWidget.setId(android.R.id.tabs); // TabWidget 的必需id
		this.tabWidget.setLayoutParams(tabParams);

		// 内容窗口，放置菜单内容，由这个类自动管理菜单切换。
		this.frameLayout = new FrameLayout(this.context);
		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		frameParams.weight = 23;
		this.frameLayout.setId(android.R.id.tabcontent); // TabWidget 的必需id
		this.frameLayout.setLayoutParams(frameParams);

		ViewGroup tab = null;
		// 判断tab是否可以水平滚动
		if (this.isScroll) {
			LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// In scroll mode the scroll view, not the widget, is the direct child of the vertical
			// layout, so this weight is the one the split uses.
			scrollParams.weight = 1; // tab栏所占比例
			HorizontalScrollView scrollView = new HorizontalScrollView(
					this.context);
			tab = scrollView;
			scrollView.setLayoutParams(scrollParams);
			// Filling the viewport stretches a few tabs across the full width, while tabs wider
			// than the screen can scroll.
			scrollView.setFillViewport(true); // 内容填充满屏幕宽度，
			scrollView.setHorizontalScrollBarEnabled(false);
			scrollView.setVerticalScrollBarEnabled(false);
			scrollView.addView(this.tabWidget);
		} else {
			tab = this.tabWidget;
		}
		// tab在上面
		if (this.barGravity == BAR_TOP) {
			tableLayout.addView(tab);
			tableLayout.addView(frameLayout);
		}
		// tab在下面
		else {
			tableLayout.addView(frameLayout);
			tableLayout.addView(tab);
		}
		this.addView(tableLayout);
		// This must come after the views are attached, or setup() cannot find the tabs and
		// tabcontent ids.
		this.setup();
	}
	
	/**
	 * 初始化当前tab.<br>
	 * @param index	tab索引
	 */
	public void initCurrentTab(int index) {
		// TabHost reports a change only when the tab differs. If index is already current, the
		// loop first moves to the first other tab and then back, so the listener still applies its
		// styles. For example, with index 0 current, it moves to 1 and then to 0. With only one
		// tab, no other tab exists and no event fires. super is used, so no animation plays.
		if (this.getCurrentTab() == index) {
			int size = getTabWidget().getChildCount();
			// 先切换到另一个tab，保证切换回来时触发改变事件
			for (int i = 0; i < size; i++) {
				if (i != index) {
					super.setCurrentTab(i);
					break;
				}
			}
		}
		super.setCurrentTab(index);
	}
	
	@Override
	public void setCurrentTab(int index) {

		// Animation plays only when the global AnimationManager switch and this bar's own flag are
		// both on.
		if (AnimationManager.isAnimation() && isAnimation) {
			Animation inAnimation = null;
			Animation outAnimation = null;
			// Nothing animates when the target tab is already recorded as current or when no view
			// is shown yet.
			if (index != this.currTabIndex && this.getCurrentView() != null) {

				if (index > this.currTabIndex) {
					outAnimation = this.outLeft;
					inAnimation = this.inRight;
				} else if (index < this.currTabIndex) {
					outAnimation = this.outRight;
					inAnimation = this.inLeft;
				}

				// The target view is looked up with the same modulo wrap that setTabBarItem uses
				// when it links tabs to views.
				if (this.getCurrentView() != this.contents[index
						% this.contents.length]) {
					this.getCurrentView().startAnimation(outAnimation); // 设置动画
					this.contents[index % this.contents.length]
							.startAnimation(inAnimation);
				} else {
					this.getCurrentView().startAnimation(outAnimation); // 设置动画
					this.contents[index % this.contents.length]
							.startAnimation(inAnimation);
				}
			}
		}
		// The superclass switches the view and fires the change listener, which then updates
		// currTabIndex.
		super.setCurrentTab(index);
	}
	
	/**
	 * 
	 * Sets the tab's contents.
	 * 
	 * @param contents
	 *            contents
	 */
	private void setContents(View[] contents) {
		// Each view must be non-null; its id is what setTabBarItem passes to TabSpec.setContent.
		for (int i = 0; i < contents.length; i++) { // 一个TAB对应的布局嵌套到到TAB中去。
			// 视图对象id
			if (contents[i].getId() < 0) {
				// A view with no id gets abs(hashCode()) as its id; setTabBarItem passes each
				// view's id to setContent.
				contents[i].setId(Math.abs(contents[i].hashCode()));
			}
			// The views become children of the tab content frame, where TabHost shows one at a
			// time by id.
			this.frameLayout.addView(contents[i]);
		}
		this.contents = contents;
	}

	/**
	 * 设置tabbar菜单项.<br>
	 * @param tabBarItems	菜单项数组
	 */
	public void setTabBarItem(final TabBarItem[] tabBarItems) {
		// Each tab's tag is String.valueOf(i), which the change listener parses back into the item
		// index.
		this.itemCount = tabBarItems.length;
		TabSpec tabSpec = null;
		for (int i = 0; i < this.itemCount; i++) {
			TabBarItem tabHostItem = tabBarItems[i];
			// Items beyond the number of content views wrap back to the first views.
			int id = this.contents[i % this.contents.length].getId();
			switch (tabHostItem.getBarType()) {
			// 文字（默认）
			case TabBarItem.TEXT_BAR:
				tabSpec = this.newTabSpec(String.valueOf(i))
						.setIndicator(tabHostItem.getText()).setContent(id);
				break;
			// 图标
			case TabBarItem.ICON_BAR:
				tabSpec = this.newTabSpec(String.valueOf(i))
						.setIndicator(null, tabHostItem.getIcon()).setContent(id);
				break;
			// 图标(上)+文字(下)
			case TabBarItem.TEXT_ICON_BAR:
				tabSpec = this.newTabSpec(String.valueOf(i))
						.setIndicator(tabHostItem.getText(), tabHostItem.getIcon())
						.setContent(id);
				break;
			// 自定义
			case TabBarItem.DEFINE_BAR:
				// A custom indicator layout gets the tab index as its tag only if it does not
				// already carry one.
				if (tabHostItem.getItemLayout().getTag() == null) {
					tabHostItem.getItemLayout().setTag(String.valueOf(i));
				}
				tabSpec = this.newTabSpec(String.valueOf(i))
						.setIndicator(tabHostItem.getItemLayout()).setContent(id);
				break;
			}
			// The listener is not installed yet, so the selection TabHost makes while tabs are
			// added does not apply any in-styles.
			this.addTab(tabSpec); // 加入到tab
			// This works because the strip's children are exactly the indicators, added in item
			// order.
			View tmpView = this.getTabWidget().getChildAt(i);
			switch (tabHostItem.getBarType()) {
			// 文字+图标
			case TabBarItem.TEXT_ICON_BAR:
				ImageView imageview = (ImageView) tmpView
						.findViewById(android.R.id.icon);
				// The icon is capped at half the indicator's layout height; a 100 px height gives
				// a 50 px maximum.
				int imageHeight = tmpView.getLayoutParams().height; // tab高度
				imageview.setAdjustViewBounds(true); // 如果有高度，则必须
				imageview.setMaxHeight(imageHeight / 2);
				break;
			// 自定义
			case TabBarItem.DEFINE_BAR:
				// A custom layout must contain views with the framework icon and title ids, or
				// these lookups return null.
				ImageView imageViewDef = (ImageView) tmpView
						.findViewById(android.R.id.icon);
				imageViewDef.setImageDrawable(tabHostItem.getIcon());
				TextView titleDef = (TextView) tmpView
						.findViewById(android.R.id.title);
				titleDef.setText(tabHostItem.getText());
				break;
			}

			// 字体
			if (tabHostItem.getOutTextColor() != 0) {
				TextView title = (TextView) tmpView
						.findViewById(android.R.id.title);
				title.setTextColor(tabHostItem.getOutTextColor());
			}
			// 背景
			if (tabHostItem.getOutBackgroundColor() != 0) {
				tmpView.setBackgroundColor(tabHostItem.getOutBackgroundColor());
			} else if (tabHostItem.getOutBackgroundDrawable() != null) {
				tmpView.setBackgroundDrawable(tabHostItem
						.getOutBackgroundDrawable());
			}
			// 去掉3个像素条纹
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tmpView
					.getLayoutParams();
			params.leftMargin = -3;
			params.rightMargin = -3;
			tmpView.setLayoutParams(params);
		}
		
		this.tabChangeListener = new TabHost.OnTabChangeListener() { 
			public void onTabChanged(String tabId) { // 点击tab事件。
				// The tag parsed here is the index string set in setTabBarItem.
				int currentTab = Integer.parseInt(tabId); // 当前被选中
				TabBarItem nextTabHostItem = tabBarItems[currentTab];
				// currTabIndex still points at the previously selected tab here, so this item
				// supplies the out-styles.
				TabBarItem currentTabHostItem = tabBarItems[currTabIndex];
				View tmpTabView = TabBar.this.getTabWidget().getChildAt(currentTab);
				// 取出当前视图属性
				View currentNode = TabBar.this.getTabWidget().getChildAt(currTabIndex);
				TextView nextTitle = (TextView) tmpTabView
						.findViewById(android.R.id.title);
				ImageView nextImageview = (ImageView) tmpTabView
						.findViewById(android.R.id.icon);
				// 取上一个view的title和image
				TextView currentTitle = (TextView) currentNode
						.findViewById(android.R.id.title);
				ImageView currentImageview = (ImageView) currentNode
						.findViewById(android.R.id.icon);

				// 选中字体
				if (nextTabHostItem.getInTextColor() != 0) {
					nextTitle.setTextColor(nextTabHostItem.getInTextColor());
				}
				// 上一个
				if (currentTabHostItem.getOutTextColor() != 0) {
					currentTitle.setTextColor(currentTabHostItem.getOutTextColor());
				}
				// 选中的icon
				if (nextTabHostItem.getInIcon() != null) {
					nextImageview.setImageDrawable(nextTabHostItem.getInIcon());
				}
				if (currentTabHostItem.getOutIcon() != null) {
					currentImageview.setImageDrawable(currentTabHostItem.getOutIcon());
				}
				// 选中的背景色
				if (nextTabHostItem.getInBackgroundColor() != 0) {
					tmpTabView.setBackgroundColor(nextTabHostItem
							.getInBackgroundColor());
				} else if (nextTabHostItem.getInBackgroundDrawable() != null) {
					tmpTabView.setBackgroundDrawable(nextTabHostItem
							.getInBackgroundDrawable());
				}

				// 上一个
				if (currentTabHostItem.getOutBackgroundColor() != 0) {
					currentNode.setBackgroundColor(currentTabHostItem
							.getOutBackgroundColor());
				} else if (currentTabHostItem.getOutBackgroundDrawable() != null) {
					currentNode.setBackgroundDrawable(currentTabHostItem
							.getOutBackgroundDrawable());
				}

				// The previous index is overwritten only after both tabs are restyled, because the
				// lines above need it.
				TabBar.this.currTabIndex = TabBar.this.getCurrentTab(); // 当前的被点中。
				if (TabBar.this.tabBarChangeListener != null) { // tab栏改变事件
					TabBar.this.tabBarChangeListener.onTabBarChanged(currentTab);
				}
				// The item listener receives the content view through the same modulo wrap and the
				// new tab index.
				if (nextTabHostItem.getTabBarItemListener() != null) { // tab栏点击事件
					// The content wraps round the contents the same way as in setTabBarItem.
					nextTabHostItem.getTabBarItemListener().onTabBarItemClick(
							TabBar.this.contents[currentTab % TabBar.this.contents.length], currentTab);
				}
			}
		};
		// Because this listener is installed only after all tabs exist, call initCurrentTab to
		// style the first selection.
		this.setOnTabChangedListener(this.tabChangeListener);
	}

	/**
	 * Returns the tab widget.
	 * 
	 * @return the tab widget
	 */
	@Override
	public TabWidget getTabWidget() {
		// The overriding method returns the widget built in createLayout, the same one setup()
		// found by id.
		return this.tabWidget;
	}

	/**
	 * Returns the framelayout.
	 * 
	 * @return the framelayout
	 */
	public FrameLayout getFrameLayout() {
		return this.frameLayout;
	}

	/**
	 * Sets the background color.
	 * 
	 * @param color
	 *            the color
	 * 
	 * @return the tab host
	 */
	public TabBar setTabBarBackgroundColor(int color) {
		this.getTabWidget().setBackgroundColor(color); // 设置对象参数
		return this;
	}

	/**
	 * 设置tabbar菜单边框.<br>
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @return
	 */
	public TabBar setTabBarSetPadding(int left, int top, int right, int bottom) {
		// Only tabs that already exist are padded, so call this after setTabBarItem.
		int size = tabWidget.getChildCount();
		View view = null;
		for (int i = 0; i < size; i++) {
			view = tabWidget.getChildAt(i);
			view.setPadding(left, top, right, bottom);
		}
		return this;
	}
	
	/**
	 * Animation in-left.
	 * 
	 * @param inLeft
	 *            the in-left
	 * @param inRight
	 *            the in-right
	 * @param outLeft
	 *            the out-left
	 * @param outRight
	 *            the out-right
	 */
	public void setAnimation(Animation inLeft, Animation inRight,
			Animation outLeft, Animation outRight) {
		this.inLeft = inLeft;
		this.inRight = inRight;
		this.outLeft = outLeft;
		this.outRight = outRight;
		// Setting explicit animations also enables them; AnimationManager must still be on for
		// them to play.
		this.isAnimation = true;
	}

	/**
	 * 设置过渡动画.<br>
	 * @param animIn	进入动画
	 * @param animOut	退出动画
	 */
	public void setAnimation(Animation animIn, Animation animOut) {
		// The same pair is used in both directions, so the direction of the switch does not change
		// the effect.
		this.setAnimation(animIn, animIn, animOut, animOut);
	}

	/**
	 * 设置动画.<br>
	 * @param type	动画类型
	 */
	public void setAnimation(int type) {
		switch (type) {
		case ANIM_LEFT_RIGHT:
			this.inLeft = AnimationTool.createInLeft();
			this.inRight = AnimationTool.createInRight();
			this.outLeft = AnimationTool.createOutLeft();
			this.outRight = AnimationTool.createOutRight();
			break;
		case ANIM_ALPHA:
			this.inLeft = AnimationTool.createInAlpha();
			this.inRight = AnimationTool.createInAlpha();
			this.outLeft = AnimationTool.createOutAlpha();
			this.outRight = AnimationTool.createOutAlpha();
			break;
		case ANIM_SHUT_OPEN:
			this.inLeft = AnimationTool.createOpen();
			this.inRight = AnimationTool.createOpen();
			this.outLeft = AnimationTool.createShut();
			this.outRight = AnimationTool.createShut();
			break;
		default:
			break;
		}
		// The flag is set even for an unknown type, which keeps whatever animations were set
		// before.
		this.isAnimation = true;
	}

	/**
	 * Sets whether tab switching is animated.
	 * 
	 * @param isAnimation
	 *            whether to animate
	 */
	public void setIsAnimation(boolean isAnimation) {
		this.isAnimation = isAnimation;
		// Platform defaults are built only when no animations have been set, so custom ones are
		// kept.
		if (isAnimation && this.inLeft == null) {
			this.initAnimation();
		}
	}

	/**
	 * Inits the animation.
	 */
	public void initAnimation() {
		// makeInAnimation(context, true) slides in from the left, and makeOutAnimation(context,
		// true) slides out to the right.
		this.inLeft = AnimationUtils.makeInAnimation(this.context, true);
		this.inRight = AnimationUtils.makeInAnimation(this.context, false);
		this.outLeft = AnimationUtils.makeOutAnimation(this.context, false);
		this.outRight = AnimationUtils.makeOutAnimation(this.context, true);
	}

	/**
	 * Sets the tab bar change listener.
	 * 
	 * @param tabBarChangeListener
	 *            the new tab bar change listener
	 */
	public void setOnTabBarChangedListener(
			OnTabBarChangeListener tabBarChangeListener) {
		this.tabBarChangeListener = tabBarChangeListener;
	}

	/**
	 * 手势切换.<br>
	 * @param have	是否使用手势移动事件
	 */
	public void setGesture(boolean have) {
		// contents is assigned in both constructors, so this may be called at any time after
		// construction.
		if (have) {
			for (int i = 0, size = this.contents.length; i < size; i++) {
				this.contents[i].setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Each event goes to the fling detector and then to the view itself.
						// Returning true consumes the event so the rest of the gesture keeps
						// arriving here.
						TabBar.this.gestureDetector.onTouchEvent(event);
						v.onTouchEvent(event);
						return true;
					}
				});
			}
		} else {
			for (int i = 0, size = this.contents.length; i < size; i++) {
				// Passing null removes the touch listener, so the views handle touches on their
				// own again.
				this.contents[i].setOnTouchListener(null);
			}
		}
	}

	/**
	 * Gesture detector. 滑屏事件检测
	 */
	GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent MotionEvent1,
						MotionEvent MotionEvent2, float velocityX, float velocityY) {
					int index = TabBar.this.currTabIndex;
					// 判断是否划屏。
					// 向左划屏(后翻页),并且不是最后一页，currTabIndex增加1。
					if (MotionEvent1 != null && MotionEvent2 != null) {
						// A leftward swipe longer than screenWidth / 7 moves one tab forward, but
						// never past itemCount - 1.
						if ((MotionEvent1.getX() - MotionEvent2.getX()) > (TabBar.this.screenWidth / 7)) {
							if (index < TabBar.this.itemCount - 1) {
								// The overridden setCurrentTab is called, so a fling plays the
								// same animations as any other switch.
								TabBar.this.setCurrentTab(++index);
							}
						}
						// 向右划屏(前翻页)
						else if ((MotionEvent2.getX() - MotionEvent1.getX()) > (TabBar.this.screenWidth / 7)) {
							if (index > 0) {
								TabBar.this.setCurrentTab(--index);
							}
						}
					}
					// The fling is still passed to the default listener, and its return value is
					// returned.
					return super.onFling(MotionEvent1, MotionEvent2, velocityX,
							velocityY);
				}
			});

	/**
	 * 创建标签的风格，尚未实现。.<br>
	 * 
	 * @return the view
	 */
	public View createTabCndicator() {
		return null;
	}

	/**
	 * tab变化监听.<br>
	 */
	public static abstract class OnTabBarChangeListener {
		/**
		 * Called from the tab change listener with the new index, after styling and after
		 * currTabIndex is updated.
		 */
		public abstract void onTabBarChanged(int index);
	}

	/**
	 * tabbar菜单.<br>
	 */
	public static class TabBarItem {
		/**
		 * The constructor that is used sets this code, and setTabBarItem switches on it to build
		 * the indicator.
		 */
		public static final int TEXT_BAR = 0x01; // 文字（默认）
		public static final int ICON_BAR = 0x02; // 图标
		public static final int TEXT_ICON_BAR = 0x03; // 文字+图标
		public static final int DEFINE_BAR = 0x04; // 自定义

		private String text; // 要显示的文字
		private Drawable icon; // drawable 文件可以从资源文件的xml中读入，也可以从jpg，png等图片中直接读入
		// 标签定义(一般情况下能和tab一起使用，标签修改的话，很难保持和tab一样大小)
		private int barType; // tab类型：图标、文字、文字+图标、自定义
		/**
		 * Used only for DEFINE_BAR items as the tab's whole indicator view.
		 */
		private View itemLayout; // 标签布局(如果这个不为空，并不是所有的属性都能使用)

		// 字体颜色和背景颜色
		private int inTextColor = 0;
		/**
		 * Zero means not set, so these colors are applied only when they are non-zero.
		 */
		private int outTextColor = 0;
		private int inBackgroundColor = 0;
		private int outBackgroundColor = 0;

		// 背景
		private Drawable inBackgroundDrawable;
		/**
		 * These drawables are used only when the matching background color is 0.
		 */
		private Drawable outBackgroundDrawable;

		// 图标
		private Drawable inIcon;
		/**
		 * They replace the indicator icon when the selection changes, while getIcon supplies the
		 * initial one.
		 */
		private Drawable outIcon;

		private OnTabBarItemListener tabBarItemListener;

		/**
		 * 构造方法.<br>
		 * @param icon	tab图标.
		 */
		public TabBarItem(Drawable icon) {
			// Each constructor fixes the bar type by which arguments it takes.
			this.icon = icon;
			this.barType = ICON_BAR;
		}

		/**
		 * 构造方法.<br>
		 * @param text	TAB文字.
		 */
		public TabBarItem(String text) {
			this.text = text;
			this.barType = TEXT_BAR;
		}

		/**
		 * 构造方法.<br>
		 * @param text	TAB文字.
		 * @param icon	tab图标.
		 */
		public TabBarItem(String text, Drawable icon) {
			this.text = text;
			this.icon = icon;
			this.barType = TEXT_ICON_BAR;
		}

		/**
		 * 构造方法.<br>
		 * @param text	TAB文字.
		 * @param icon	tab图标.
		 * @param itemLayout	自定样式布局.
		 */
		public TabBarItem(String text, Drawable icon, View itemLayout) {
			this.text = text;
			this.icon = icon;
			this.itemLayout = itemLayout;
			this.barType = DEFINE_BAR;
		}

		/**
		 * 获取tab类型.<br>
		 * @return
		 */
		public int getBarType() {
			return this.barType;
		}

		/**
		 * 获取tab文字.<br>
		 * @return
		 */
		public String getText() {
			return text;
		}

		/**
		 * 获取tab图标.<br>
		 * @return
		 */
		public Drawable getIcon() {
			return icon;
		}

		/**
		 * 获取菜单布局对象.<br>
		 * @return
		 */
		public View getItemLayout() {
			return itemLayout;
		}

		/**
		 * 设置字体
		 * 
		 * @param inTextColor
		 *            选中色
		 * @param outTextColor
		 *            不选中色
		 * @return this 返回
		 */
		public TabBarItem setTextColor(int inTextColor, int outTextColor) {
			// The setters return this so styles can be chained onto a new item.
			this.inTextColor = inTextColor;
			this.outTextColor = outTextColor;
			return this;
		}

		/**
		 * 设置背景色
		 * 
		 * @param inBackgroundColor
		 *            选中色
		 * @param outBackgroundColor
		 *            未选中色
		 * @return this 返回
		 */
		public TabBarItem setBackgroundColor(int inBackgroundColor,
				int outBackgroundColor) {
			this.inBackgroundColor = inBackgroundColor;
			this.outBackgroundColor = outBackgroundColor;
			return this;
		}

		/**
		 * 设置背景图片
		 * 
		 * @param inBackgroundDrawable
		 *            选中
		 * @param outBackgroundDrawable
		 *            未选中
		 * @return this 返回
		 */
		public TabBarItem setBackgroundDrawable(Drawable inBackgroundDrawable,
				Drawable outBackgroundDrawable) {
			this.inBackgroundDrawable = inBackgroundDrawable;
			this.outBackgroundDrawable = outBackgroundDrawable;
			return this;
		}

		/**
		 * 设置ICON图标
		 * 
		 * @param inIcon
		 *            选中
		 * @param outIcon
		 *            未选中
		 * @return this 返回
		 */
		public TabBarItem setIcon(Drawable inIcon, Drawable outIcon) {
			this.inIcon = inIcon;
			this.outIcon = outIcon;
			return this;
		}

		/**
		 * 获取字体颜色.<br>
		 * @return
		 */
		public int getInTextColor() {
			return inTextColor;
		}

		/**
		 * 获取字体颜色.<br>
		 * @return
		 */
		public int getOutTextColor() {
			return outTextColor;
		}

		/**
		 * 获取背景颜色.<br>
		 * @return
		 */
		public int getInBackgroundColor() {
			return inBackgroundColor;
		}

		/**
		 * 获取背景颜色.<br>
		 * @return
		 */
		public int getOutBackgroundColor() {
			return outBackgroundColor;
		}

		/**
		 * 获取背景图片.<br>
		 * @return
		 */
		public Drawable getInBackgroundDrawable() {
			return inBackgroundDrawable;
		}

		/**
		 * 获取背景图片.<br>
		 * @return
		 */
		public Drawable getOutBackgroundDrawable() {
			return outBackgroundDrawable;
		}

		/**
		 * 获取图标.<br>
		 * @return
		 */
		public Drawable getInIcon() {
			return inIcon;
		}

		/**
		 * 获取图标.<br>
		 * @return
		 */
		public Drawable getOutIcon() {
			return outIcon;
		}

		/**
		 * 获取菜单事件监听.<br>
		 * @return
		 */
		public OnTabBarItemListener getTabBarItemListener() {
			return tabBarItemListener;
		}

		/**
		 * 设置菜单事件监听.<br>
		 * @param tabBarItemListener
		 */
		public void setTabBarItemListener(OnTabBarItemListener tabBarItemListener) {
			// The listener is read when its tab becomes selected, so it can be set any time before
			// that.
			this.tabBarItemListener = tabBarItemListener;
		}

		/**
		 * tabbar菜单事件监听.<br>
		 */
		public interface OnTabBarItemListener {
			/**
			 * 点击事件.<br>
			 * @param v	点击菜单的视图对象
			 * @param index	菜单索引
			 */
			public void onTabBarItemClick(View v, int index);
		}

	}
}
