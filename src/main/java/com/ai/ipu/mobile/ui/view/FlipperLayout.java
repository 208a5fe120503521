/*
 * Keeps a stack of full-size page views, where child position, view id and the entry in a parallel
 * tag list all share one index. addNextView pushes a hidden page, showNextView reveals it and
 * hides the one below, and the back methods pop one or several pages off the top. Only currIndex
 * tells which page is on screen, so callers add a page before showing it. preCurrView can stand in
 * for the current page when pushing and popping overlap. Animations are loaded once per resource
 * id and reused from a cache.
 */
package com.ai.ipu.mobile.ui.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.ai.ipu.mobile.util.IpuMobileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视图容器,通过堆栈管理实现视图的添加和返回操作
 */
public class FlipperLayout extends FrameLayout implements IFlipperLayout {
    private static final String TAG = FlipperLayout.class.getSimpleName();
    /**
     * 当前页面的索引
     */
    private int currIndex;
    //当前相对屏幕显示的视图,主要用于做Push view操作时,多和pop view 同时操作的叠加处理
    private View preCurrView;
    /**
     * 默认显示入动画
     */
    private Animation inAnim;
    /**
     * 默认显示出动画
     */
    private Animation outAnim;
    /**
     * 返回显示入动画
     */
    private Animation backInAnim;
    /**
     * 返回显示出动画
     */
    private Animation backOutAnim;
    /**
     * 存入视图的tag值,为了view可以返回到指定的对象使用
     */
    private List<Object> tagList;
    //setContentView中的视图布局,为了减少不断new的开销,统一做初始化声明使用
    private LayoutParams layoutParams;
    //视图显示和返回的动画缓存
    private Map<Integer, Animation> animCache;

    public FlipperLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        currIndex = -1;
        tagList = new ArrayList<>(3);
        animCache = new HashMap<>(4);
        layoutParams = new LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * 添加下一级页面视图
     *
     * @param view 下一级页面视图
     */

    @Override
    public void addNextView(View view) {
        // The view id is set to the current list size, which is the position the view has just
        // taken; for example the third page added gets id 2, and findViewById(2) finds it again.
        // It stays GONE until showNextView reaches it.
        super.addView(view, layoutParams);
        view.setVisibility(View.GONE);
        view.setId(tagList.size());
        tagList.add(view.getTag());
    }

    @Override
    public View getNextView() {
        // Returns the page that showNextView would reveal, or null when nothing has been added
        // above the current page.
        int nextIndex = currIndex + 1;
        if (inRange(nextIndex)) {
            // Position 0 is read by child position; higher positions are found by the id that
            // addNextView gave them.
            if (nextIndex == 0) {
                return super.getChildAt(0);
            } else {
                return super.findViewById(nextIndex);
            }
        } else {
            return null;
        }
    }

    @Override
    public View getCurrView() {
        // A view set through setPreCurrView takes priority over the page at currIndex until
        // showNextView or a back call clears it.
        if (preCurrView != null) {
            return preCurrView;
        }
        if (inRange(currIndex)) {
            return super.findViewById(currIndex);
        }
        return null;

    }

    @Override
    public void setPreCurrView(View view) {
        this.preCurrView = view;
    }

    /**
     * 显示下一级的视图
     *
     * @return currentIndex 当前层级的索引
     */

    @Override
    public int showNextView() {
        int nextIndex = currIndex + 1;
        // Without a pushed page there is nothing to reveal, so the index comes back unchanged.
        if (!inRange(nextIndex)) {
            Log.w(TAG, "请添加下一级视图");
            return currIndex;
        }

        Object tag = null;
        if (inRange(currIndex)) {
            tag = tagList.get(currIndex);
        }
        View currentView = null;
        // The outgoing page is hidden only when its tag is not null; a page with a null tag, or no
        // page at all when currIndex is -1, stays as it is under the new one.
        if (tag != null) {
            currentView = super.findViewById(currIndex);
            if (outAnim != null) {
                currentView.startAnimation(outAnim);
            }
            currentView.setVisibility(View.GONE);

        }
        View nextView = super.findViewById(nextIndex);
        nextView.setVisibility(View.VISIBLE);
        if (inAnim != null) {
            nextView.startAnimation(inAnim);
        }
        // A failed focus request is only logged, along with the two focusable flags, and does not
        // stop the page change.
        if (!nextView.requestFocus()) {
            IpuMobileLog.d(TAG, nextView + " isFocusable:" + nextView.isFocusable()
                    + ",isFocusableInTouchMode:" + nextView.isFocusableInTouchMode());
        }
        // For example from index 0 the page with id 1 becomes visible and 1 is returned; the
        // overlap view is dropped because the new page is now current.
        currIndex = currIndex + 1;
        preCurrView = null;
        return currIndex;
    }

    /**
     * 是否可以返回
     *
     * @return true 返回,false不能返回
     */

    @Override
    public boolean isCanBack() {
        // Position 0 is the root page, so at least two pages must be stacked before going back.
        return currIndex > 0;
    }

    /**
     * 返回上一级的页面
     *
     * @return 当前层级的索引
     */
    @Override
    public int back(IFlipperLayoutListener listener) {
        // Pops the top page: the page below is shown, then the top child and its tag are removed
        // by position, the listener sees both views, and only then is currIndex lowered.
        if (isCanBack()) {
            //获取当前的Tag视图和返回到上一级要展现的视图
            //找不到视图时为null
            View preView = super.findViewById(currIndex);
            //找不到视图时为null
            View topView = super.findViewById(currIndex - 1);
            //处理返回动画
            if (backOutAnim != null) {
                preView.startAnimation(backOutAnim);
            }
            preView.setVisibility(View.GONE);
            topView.setVisibility(View.VISIBLE);
            if (backInAnim != null) {
                topView.startAnimation(backInAnim);
            }
            //移除视图
            tagList.remove(currIndex);
            super.removeViewAt(currIndex);
            // When an overlap view is set and the revealed page has a tag, the overlap view is
            // also removed, its tag entry is dropped by value rather than by position.
            if (preCurrView != null && topView.getTag() != null) {
                tagList.remove(preCurrView.getTag());
                super.removeView(preCurrView);
                preCurrView = null;
            }
            if (listener != null) {
                listener.onBack(preView, topView);
            }
            currIndex = currIndex - 1;
            return currIndex;
        } else {
            Log.w(TAG, "根页面不能返回!");
            return -1;
        }
    }

    /**
     * 按照tag返回对应的Index位置
     *
     * @param tag 视图的tag值
     * @return 0为顶层
     */
    @Override
    public int back(String tag, IFlipperLayoutListener listener) {
        // A tag not in the list gives -1; findViewById(-1) finds nothing, so the check below
        // rejects it, as it does a target at or above the current page.
        int toIndex = tagList.indexOf(tag);
        View toView = super.findViewById(toIndex);
        int toViewIndex = super.indexOfChild(toView);
        if (toView == null || tagList.indexOf(tag) < 0 || toViewIndex >= currIndex) {
            Log.w(TAG, "返回视图不存在!");
            return -1;
        }

        //获取当前的Tag视图和返回到指定级要展现的视图
        //找不到视图时为null
        View preView = super.findViewById(currIndex);
        //处理返回动画
        if (backOutAnim != null) {
            preView.startAnimation(backOutAnim);
        }
        preView.setVisibility(View.GONE);
        toView.setVisibility(View.VISIBLE);
        if (backInAnim != null) {
            toView.startAnimation(backInAnim);
        }
        if (preCurrView != null && toView.getTag() != null) {
            tagList.remove(preCurrView.getTag());
            super.removeView(preCurrView);
            preCurrView = null;
        }
        // Removes from the top down so the positions of the pages still below stay valid; for
        // example from currIndex 3 back to a target at 1, positions 3 and 2 are removed and 1 is
        // returned.
        for (int i = currIndex; i > toViewIndex; i--) {
            //移除视图
            tagList.remove(i);
            super.removeViewAt(i);
        }
        if (listener != null) {
            listener.onBack(preView, toView);
        }
        currIndex = toViewIndex;
        return currIndex;
    }

    /**
     * Same as back with a listener, using one that does nothing.
     */
    public int back() {
        return back(new IFlipperLayoutListener() {
            @Override
            public void onBack(View preView, View toView) {

            }
        });
    }

    public int back(String tag) {
        return back(tag, null);
    }

    /**
     * 设置显示的视图动画
     *
     * @param in  视图显示的入动画
     * @param out 视图显示的出动画
     */
    @Override
    public void setShowAnimation(int in, int out) {
        // Each resource is loaded only on its first use; later calls with the same id take the
        // cached Animation.
        if (animCache.get(in) == null) {
            animCache.put(in, AnimationUtils.loadAnimation(getContext(), in));
        }
        if (animCache.get(out) == null) {
            animCache.put(out, AnimationUtils.loadAnimation(getContext(), out));
        }
        inAnim = animCache.get(in);
        outAnim = animCache.get(out);
    }

    /**
     * 设置返回的视图动画
     *
     * @param in  返回时,目标视图的入动画
     * @param out 返回时,当前视图的出动画
     */
    @Override
    public void setBackAnimation(int in, int out) {
        if (animCache.get(in) == null) {
            animCache.put(in, AnimationUtils.loadAnimation(getContext(), in));
        }
        if (animCache.get(out) == null) {
            animCache.put(out, AnimationUtils.loadAnimation(getContext(), out));
        }
        backInAnim = animCache.get(in);
        backOutAnim = animCache.get(out);
    }

    /**
     * 清空设置的各类动画
     */
    @Override
    public void clearAnimation() {
        // Later page changes run without animation; the cache is kept, so setting the same
        // resources again loads nothing.
        inAnim = null;
        outAnim = null;
        backInAnim = null;
        backOutAnim = null;
    }

    /**
     * 清空返回堆栈
     */
    public void clearBackStack() {
        // Returns to the state right after construction: no children, no tags, no overlap view,
        // and index -1.
        currIndex = -1;
        removeAllViews();
        tagList.clear();
        preCurrView = null;
    }

    /**
     * 显示动画效果类型枚举
     */
    public static class FlipperAnimationType {
        /**
         * 默认的效果,无动画
         */
        public static final int IPUAnimationNone = 0;
        /**
         * 水平推进动画
         */
        public static final int IPUAnimationPushFromRight = 1;
        /**
         * 放大缩小动画
         */
        public static final int IPUAnimationScale = 2;
        /**
         * 往前飞动画
         */
        public static final int IPUAnimationHyperspace = 3;
        /**
         * 水平开关显示动画
         */
        public static final int IPUAnimationShutOpen = 4;
    }

    @Override
    public void refreshTag(View view, String tag) {
        // Does nothing when the view is not a child; otherwise the view tag and its list entry at
        // the same position are both replaced, so back by that tag can find it.
        int index = indexOfChild(view);
        if (index > -1) {
            view.setTag(tag);
            tagList.set(index, tag);
        }
    }

    private void refreshTags() {
        // Rebuilds the tag list from the children's current tags, in child order.
        int count = super.getChildCount();
        tagList.clear();
        for (int i = 0; i < count; i++) {
            tagList.add(super.getChildAt(i).getTag());
        }
    }

    private boolean inRange(int viewIndex) {
        // Checks against the tag list size, which matches the child count as long as both are
        // changed together.
        return viewIndex > -1 && viewIndex < tagList.size();
    }


}
