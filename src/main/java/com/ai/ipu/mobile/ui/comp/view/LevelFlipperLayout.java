/*
 * Stacks child views in a FrameLayout and shows one at a time, arranged as a tree of named levels
 * ("flippers"). Each flipper is a HashTable nested in hiberarchy and reached by a path whose
 * segments are joined by "@@". Its entries are either view tags or nested flippers. The visible
 * map marks each "path@@tag" key VISIBLE or GONE. showNext, showPrevious, showView(String, View)
 * and switchFlipper update those marks and then call the index-based showView, which toggles child
 * visibility and plays the cached animations. A horizontal fling calls showNext or showPrevious on
 * currPath.
 */
package com.ai.ipu.mobile.ui.comp.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.ai.ipu.basic.struc.hash.HashTable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 多级导航的View组合，一个LevelFlipperLayout组件实现级层导航和多级返回的功能与逻辑
 * 可以显示当前的View，提供显示下一个或上一个
 *
 */
public class LevelFlipperLayout extends FrameLayout
{
	private final String TAG = "LevelFlipperLayout";
	/**
	 * Also passed to String.split, which treats it as a regex; "@@" holds no special characters,
	 * so it splits literally.
	 */
	private final String separator = "@@";
	/**
	 * Each value is either the shared placeholder object, for a view entry, or another HashTable,
	 * for a nested flipper.
	 */
	private HashTable hiberarchy = new HashTable();         //父子视图继承关系
	private HashMap<String, Integer> visible = new HashMap<String, Integer>();  //当前可视视图记录
	/**
	 * Shared value for view entries; only its type matters, because searchViewByTag and the
	 * flipper walks tell entries apart by instanceof HashTable.
	 */
	private Object object = new Object();
	private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	private Animation inAnim;           //切入动画
	private Animation outAnim;          //切出动画
	/**
	 * Keyed by animation resource id, so repeated setAnimation calls reuse the already loaded
	 * Animation objects.
	 */
	private Map<Integer, Animation> animCache = new HashMap<Integer, Animation>(); //动画缓存
	/**
	 * Scratch value written while searchViewByTag descends into nested flippers.
	 */
	private String searchPath;			//子flipper名称
	/**
	 * Set by showView(String, View), which takes only the first segment, and by switchFlipper;
	 * showNext and showPrevious act on this flipper.
	 */
	private String currPath;			//父flipper名称
	private View currView;   			//当前可视视图
	private boolean wrapEnabled = true; 	//布局切换是否循环
	private Context context;


	public LevelFlipperLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
	}

	public LevelFlipperLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
	}

	public LevelFlipperLayout(Context context){
		super(context);
		this.context = context;
	}

	public LevelFlipperLayout(Context context, boolean wrapEnabled){
		this(context);
		this.wrapEnabled = wrapEnabled;
	}

	/**
	 * Only drops the in and out animations so later switches show views without animation; super
	 * is not called.
	 */
	@Override
	public void clearAnimation(){
		inAnim = null;
		outAnim = null;
	}


	@Override
	public void removeView(View child) {
		// Forget the current view when it is detached so getCurrView does not keep returning it.
		if(child!=null && child.equals(this.currView)){
			this.currView = null;
		}
		super.removeView(child);
	}

	/**
	 * Each resource id is loaded once and cached, so the same Animation instance is shared by
	 * every later switch.
	 */
	public void setAnimation(int inAnim_id, int outAnim_id){
		if(animCache.get(inAnim_id)==null){
			animCache.put(inAnim_id, AnimationUtils.loadAnimation(context, inAnim_id));
		}
		if(animCache.get(outAnim_id)==null){
			animCache.put(outAnim_id, AnimationUtils.loadAnimation(context, outAnim_id));
		}
		this.inAnim = animCache.get(inAnim_id);
		this.outAnim = animCache.get(outAnim_id);
	}

	/**
	 * Example with entries [a,b,c] in the current flipper and b marked visible: b becomes GONE, c
	 * becomes VISIBLE and its view is shown. With c visible, wrapEnabled moves on to a.
	 */
	public void showNext(){
		HashTable r_hiberarchy = searchFlipper(this.currPath);
		if(r_hiberarchy==null){
			Log.e(TAG,this.currPath+" flipper is null");
			return;
		}
		// Stays -1 when no entry is marked visible, so the next entry is index 0.
		int r_visible = -1;
		//将父flipper下的View项清空可视化
		int len = r_hiberarchy.size();
		for(int i=0; i<len; i++){
			String key = (String) r_hiberarchy.indexOf(i);
			if(visible.get(this.currPath + LevelFlipperLayout.this.separator +key)!=null && visible.get(this.currPath + LevelFlipperLayout.this.separator +key)==View.VISIBLE){
				visible.put(this.currPath + LevelFlipperLayout.this.separator +key, View.GONE);
				r_visible = i;
				break;
			}
		}
		View r_view = null;
		if(r_visible+1<r_hiberarchy.size()){
			Object tag = r_hiberarchy.indexOf((r_visible + 1));
			// For a nested flipper entry, this resolves to that flipper's currently visible view.
			r_view = searchViewByTag(this.currPath,(String) tag);
			r_visible = r_visible + 1;
		}else if(wrapEnabled){
			Object tag = r_hiberarchy.indexOf(0);
			r_view = searchViewByTag(this.currPath,(String) tag);
			r_visible = 0;
		}else{
			// At the end without wrapping, the last entry is marked VISIBLE again and r_view stays
			// null, so the views on screen are unchanged.
			r_visible = r_hiberarchy.size()-1;
		}
		//设置可视项
		Object tag = r_hiberarchy.indexOf(r_visible);
		visible.put(this.currPath + LevelFlipperLayout.this.separator +tag,View.VISIBLE);
		if(r_view!=null){
			showView(indexOfChild(r_view));
		}
	}

	/**
	 * Mirrors showNext backwards. With [a,b,c] and b visible, a is shown. With a visible, prev
	 * becomes -1, and wrapEnabled jumps to c. With nothing visible, a is shown.
	 */
	public void showPrevious(){
		HashTable r_hiberarchy = searchFlipper(this.currPath);
		if(r_hiberarchy==null){
			Log.e(TAG,this.currPath+" flipper is null");
			return;
		}
		int r_visible = -1;
		int len = r_hiberarchy.size();
		for(int i=0; i<len; i++){
			Object tag = r_hiberarchy.indexOf(i);
			if(visible.get(this.currPath + LevelFlipperLayout.this.separator +tag)!=null && visible.get(this.currPath + LevelFlipperLayout.this.separator +tag)==View.VISIBLE){
				visible.put(this.currPath + LevelFlipperLayout.this.separator +tag,View.GONE);
				r_visible = i;
				break;
			}
		}
		//没有可视项时从第一项开始
		int prev = r_visible<0 ? 0 : r_visible-1;
		View r_view = null;
		if(prev>=0){
			Object tag = r_hiberarchy.indexOf(prev);
			r_view = searchViewByTag(this.currPath,(String) tag);
			r_visible = prev;
		}else if(wrapEnabled){
			Object tag = r_hiberarchy.indexOf(r_hiberarchy.size()-1);
			r_view = searchViewByTag(this.currPath,(String) tag);
			r_visible = r_hiberarchy.size()-1;
		}
		//设置可视项
		Object tag = r_hiberarchy.indexOf(r_visible);
		visible.put(this.currPath + LevelFlipperLayout.this.separator +tag,View.VISIBLE);
		if(r_view!=null){
			showView(indexOfChild(r_view));
		}
	}

	public void showView(View view){
		this.showView(indexOfChild(view));
	}

	/**
	 * Only children that are currently visible are hidden and given outAnim, so hidden children
	 * play nothing. An index of -1 matches no child, which hides every visible child and leaves
	 * currView as it was.
	 */
	private void showView(int index){
		int size = getChildCount();
		for(int i=0; i<size; i++){
			View view = this.getChildAt(i);
			if(i==index){
				if(inAnim!=null){
					view.startAnimation(inAnim);
				}
				view.setVisibility(View.VISIBLE);
				currView = view;
			}else{
				if(view.getVisibility()==View.VISIBLE){
					if(outAnim!=null){
						view.startAnimation(outAnim);
					}
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 根据一个view的视图层次路径进行显示该view
	 * @param path  view层次路径
	 * @param view
	 */
	public void showView(String path, View view){
		// Precondition: every prefix of the path must name an existing flipper, and the view must
		// have a tag, because both are used without null checks.
		if(path.indexOf(LevelFlipperLayout.this.separator)>-1){
			this.currPath = path.substring(0,path.indexOf(LevelFlipperLayout.this.separator));
		}else{
			this.currPath = path;
		}
		// Example: path "main@@list" with tag "item" splits into [main, list, item]. "list" is
		// marked visible in "main", then "item" in "main@@list", and each sibling at those levels
		// is marked GONE.
		String[] LevelPath = (path+LevelFlipperLayout.this.separator+view.getTag().toString()).split(LevelFlipperLayout.this.separator);
		//沿路径逐级将路径上的项设为可视，同级其他项设为不可视
		String l_path = LevelPath[0];
		for(int i=1; i<LevelPath.length; i++){
			HashTable hiberarchy = searchFlipper(l_path);
			int index = hiberarchy.indexOf(LevelPath[i]);
			// A segment not found at this level leaves that level's marks unchanged, while the
			// walk continues.
			if(index>-1){
				int hiberarchy_len = hiberarchy.size();
				for(int start=0; start<hiberarchy_len; start++){
					String currLevel = (String) hiberarchy.indexOf(start);
					if(index==start){
						visible.put(l_path + LevelFlipperLayout.this.separator + currLevel, View.VISIBLE);
					}else{
						visible.put(l_path + LevelFlipperLayout.this.separator + currLevel, View.GONE);
					}
				}
			}
			l_path = l_path + LevelFlipperLayout.this.separator+LevelPath[i];
		}
		showView(view);
	}

	public void switchFlipper(String path){
		int index = searchVisible(path);
		// Requires an existing flipper at path; its entry marked visible is resolved to a view,
		// descending into nested flippers as needed.
		View view = index>-1 ? searchViewByTag(path,searchFlipper(path).indexOf(index)) : null;
		showView(indexOfChild(view));
		this.currPath = path;
	}

	public void addView(String path,View view){
		// Uses the shared fill-parent layout params.
		this.addView(path,view,params);
	}

	public void addView(String path,View view,ViewGroup.LayoutParams params){
		// Missing levels are created, so the path need not exist beforehand.
		HashTable hiberarchy = this.createFlipper(path);
		if(hiberarchy==null){
			Log.e(TAG,"addView error :"+path+" flipper is null");
			return;
		}
		int index = indexOfChild(view);
		// A view that is already a child is not attached a second time, only registered under the
		// path.
		if(index<0){
			this.addView(view,params);
		}
		hiberarchy.put(view.getTag(), object);
		// The first entry of a flipper starts shown and later ones start hidden. For example,
		// adding tags a then b under "main" leaves a visible and b gone.
		if(hiberarchy.size()==1){
			visible.put(path + LevelFlipperLayout.this.separator +view.getTag(),View.VISIBLE);
			view.setVisibility(VISIBLE);
		}else{
			visible.put(path + LevelFlipperLayout.this.separator +view.getTag(),View.GONE);
			view.setVisibility(GONE);
		}
		view.setLongClickable(true);
	}

	public void clearAll(){
		// currView, currPath and the animations are not reset here.
		hiberarchy.clear();
		visible.clear();
		super.removeAllViews();
	}

	/**
	 * 删除当期目录下的视图，并删除之际对象
	 */
	public void clearFlipper(String path){
		HashTable hiberarchy = searchFlipper(path);
		if(hiberarchy!=null){
			int len = hiberarchy.size();
			// Only views whose tag matches an entry of this flipper are looked up and removed.
			for(int i=0; i<len; i++){
				String tag = (String) hiberarchy.indexOf(i);
				View view = findViewWithTag(tag);
				removeView(view);
			}
			hiberarchy.clear();
			clearVisible(path);
			//从父flipper中移除
			if(path.indexOf(LevelFlipperLayout.this.separator)>-1){
				// Example: for "a@@b@@c" the parent is "a@@b" and the removed key is "c", found
				// after the last separator.
				HashTable parent = searchFlipper(path.substring(0, path.lastIndexOf(LevelFlipperLayout.this.separator)));
				parent.remove(path.substring(path.lastIndexOf(LevelFlipperLayout.this.separator)+LevelFlipperLayout.this.separator.length()));
			}
		}
	}

	public void clearView(String path,String id){
		HashTable hiberarchy = searchFlipper(path);
		// findViewWithTag searches this whole layout, so the view is removed even when the flipper
		// at path does not exist.
		View view = findViewWithTag(id);
		removeView(view);
		if(hiberarchy!=null){
			hiberarchy.remove(id);
			visible.remove(path + LevelFlipperLayout.this.separator +id);
		}
	}


	private void clearVisible(String path){
		Iterator<String> keys = visible.keySet().iterator();
		while(keys.hasNext()){
			// Matches the key of path itself and every key below it.
			String key = keys.next();
			if(key.equals(path) || key.startsWith(path + LevelFlipperLayout.this.separator)){
				keys.remove();
			}
		}
	}

	public HashTable<String,?> searchFlipper(String path){
		String[] paths = path.split(LevelFlipperLayout.this.separator);
		HashTable hiberarchy = this.hiberarchy;
		for(String p : paths){
			Object sub = hiberarchy.get(p);
			if(!(sub instanceof HashTable)){
				return null;
			}
			hiberarchy = (HashTable) sub;
		}
		return hiberarchy;
	}

	/**
	 * Same walk as searchFlipper, but each missing segment gets a new table, and a segment holding
	 * a view entry is replaced by one, so the result is not null.
	 */
	public HashTable createFlipper(String path){
		String[] paths = path.split(LevelFlipperLayout.this.separator);
		HashTable hiberarchy = this.hiberarchy;
		for(String p : paths){
			Object sub = hiberarchy.get(p);
			if(!(sub instanceof HashTable)){
				sub = new HashTable();
				hiberarchy.put(p, sub);
			}
			hiberarchy = (HashTable) sub;
		}
		return hiberarchy;
	}

	public int searchVisible(String path){
		return searchVisible(path,searchFlipper(path));
	}

	/**
	 * Returns the position of the first entry marked VISIBLE, or -1; the table must be non-null.
	 */
	private int searchVisible(String path, HashTable hiberarchy){
		int curr = -1;
		int len = hiberarchy.size();
		for(int i=0; i<len; i++){
			Object tag = hiberarchy.indexOf(i);
			if(visible.get(path + LevelFlipperLayout.this.separator +tag)!=null && visible.get(path + LevelFlipperLayout.this.separator +tag)==View.VISIBLE){
				curr = i;
				break;
			}
		}
		return curr;
	}

	public View searchViewByTag(String path,String tag) {
		View view = findViewWithTag(tag);
		if(view != null){
			return view;
		}
		HashTable hiberarchy = searchFlipper(path);
		Object obj = hiberarchy.get(tag);
		if(obj instanceof HashTable){
			HashTable children = (HashTable) obj;
			this.searchPath = path + LevelFlipperLayout.this.separator + tag;
			int index = searchVisible(this.searchPath, children);
			if(index>-1){
				return searchViewByTag(this.searchPath, children.indexOf(index).toString());
			}
		}
		return null;
	}

	public int indexOfView(String path, String id){
		HashTable hiberarchy = searchFlipper(path);
		return hiberarchy.indexOf(id);
	}

	public View getCurrView(){
		return this.currView;
	}

	public String getCurrPath() {
		return currPath;
	}

	public void setWrapEnabled(boolean wrapEnabled) {
		this.wrapEnabled = wrapEnabled;
	}

	public int getChildCount(String path){
		HashTable r_hiberarchy = searchFlipper(path);
		// A path with no flipper counts as zero entries.
		return r_hiberarchy==null?0:r_hiberarchy.size();
	}

	/**
	 * A leftward fling longer than a seventh of the display width calls showNext, and a rightward
	 * one calls showPrevious. On a 1080 px display the threshold is 1080 / 7 = 154 px by integer
	 * division. Nothing happens unless the context is an Activity.
	 */
	GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Context context = LevelFlipperLayout.this.context;
			if (context instanceof Activity){
				int width = ((Activity) LevelFlipperLayout.this.context).getWindowManager().getDefaultDisplay().getWidth();
				// 判断左右滑动
				if ((e1.getX() - e2.getX()) > width / 7) {
					showNext();
				}
				// 相反的要右滑
				else if ((e2.getX() - e1.getX()) > width / 7) {
					showPrevious();
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	});

	/**
	 * Every touch on the layout or its views is fed to the fling detector; the layout keeps the
	 * gesture so that the detector sees it to the end.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return true;
	}

	/**
	 * Logs the tree, then the visibility marks and the current path.
	 */
	public void print(){
		StringBuilder o = new StringBuilder();
		print(this.hiberarchy,o);
		Log.d(TAG, "******************");
		Log.d(TAG, "visible="+visible.toString());
		Log.d(TAG, "******************");
		Log.d(TAG, "******************");
		Log.d(TAG, "currPath="+currPath);
		Log.d(TAG, "******************");
	}

	/**
	 * Each nesting level adds one dash run to the prefix, which is trimmed after the recursive
	 * call returns. View entries are logged with "@" before their key.
	 */
	private void print(HashTable hiberarchy,StringBuilder o){
		int len = hiberarchy.size();
		o.append("————");
		for(int i=0; i<len; i++){
			Object value = hiberarchy.indexOfValue(i);
			if(value instanceof HashTable){
				Log.d(TAG,o.toString()+hiberarchy.indexOf(i)+":"+hiberarchy.get(hiberarchy.indexOf(i)));
				print((HashTable) value,o);
				o.setLength(o.length()-"————".length());
			}else{
				Log.d(TAG,o.toString()+"@"+hiberarchy.indexOf(i)+":"+hiberarchy.get(hiberarchy.indexOf(i)));
			}
		}
	}
}
