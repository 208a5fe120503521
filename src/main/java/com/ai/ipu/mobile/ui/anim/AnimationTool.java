/*
 * Static factories for Android view animations. The general builders take explicit values and a
 * duration. The fixed presets slide in or out by a whole parent width, squash the width about the
 * centre, fade, or zoom between half and full size, using the short (200 ms) or medium (400 ms)
 * constants. The entering presets createOpen and createInAlpha start after a short-time offset, so
 * each can follow an exiting animation of the same length within one transition.
 */
package com.ai.ipu.mobile.ui.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

@SuppressWarnings("unused")
public class AnimationTool {
	/** 短的动画时间 */
	public static final long config_shortAnimTime = 200;
	/** 中的动画时间 */
	public static final long config_mediumAnimTime = 400;
	/** 长的动画时间 */
	public static final long config_longAnimTime = 500;

	/**
	 * 创建平移动画，动画类别为ABSOLUTE
	 * 
	 * @param fromXDelta
	 * @param fromYDelta
	 * @param toXDelta
	 * @param toYDelta
	 * @param duration
	 * @return Animation
	 */
	public static TranslateAnimation createTranslate(float fromXDelta, float fromYDelta, float toXDelta,
			float toYDelta, long duration) {
		// The parameters arrive grouped as X then Y, but TranslateAnimation takes fromX, toX,
		// fromY, toY, so they are reordered here. The values are pixels.
		TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		translateAnimation.setDuration(duration);
		return translateAnimation;
	}

	/**
	 * 创建旋转动画，动画类别为RELATIVE_TO_SELF
	 * 
	 * @param toDegrees
	 * @param pivotXValue
	 *            中心X轴偏移值
	 * @param pivotYValue
	 *            中心Y轴偏移值
	 * @param duration
	 * @return Animation
	 */
	public static RotateAnimation createRotate(float toDegrees, float pivotXValue, float pivotYValue, long duration) {
		// The rotation always starts from 0 degrees. The pivot values are fractions of the view's
		// own size, so 0.5f, 0.5f turns the view about its centre.
		RotateAnimation rotateAnimation = new RotateAnimation(0, toDegrees, Animation.RELATIVE_TO_SELF, pivotXValue,
				Animation.RELATIVE_TO_SELF, pivotYValue);
		rotateAnimation.setDuration(duration);
		return rotateAnimation;
	}

	/**
	 * 创建缩放动画，动画类别为RELATIVE_TO_SELF
	 * 
	 * @param toXScale
	 * @param toYScale
	 * @param pivotXValue
	 *            中心X轴偏移值
	 * @param pivotYValue
	 *            中心Y轴偏移值
	 * @param duration
	 * @return Animation
	 */
	public static ScaleAnimation createScale(float toXScale, float toYScale, float pivotXValue, float pivotYValue,
			long duration) {
		// The scale always starts from full size (1). For example, a toXScale of 2 doubles the
		// width over the duration.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, toXScale, 1, toYScale, Animation.RELATIVE_TO_SELF,
				pivotXValue, Animation.RELATIVE_TO_SELF, pivotYValue);
		scaleAnimation.setDuration(duration);
		return scaleAnimation;
	}

	public static AlphaAnimation createAlpha(float fromAlpha, float toAlpha, long duration) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(duration);
		return alphaAnimation;
	}

	/**
	 * 创建组合动画
	 * 
	 * @param anim
	 * @return AnimationSet
	 */
	public static AnimationSet createSet(Animation... anim) {
		// Passing true makes every child share this set's interpolator. An empty argument list
		// gives an empty set.
		AnimationSet set = new AnimationSet(true);
		for (Animation a : anim) {
			set.addAnimation(a);
		}
		return set;
	}

	public static Animation createInLeft() {
		// X moves from -1.0 parent width (fully off the left edge) to 0, so the view slides in
		// from the left while Y stays fixed.
		TranslateAnimation inAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f,
				TranslateAnimation.ABSOLUTE, 0.0f);
		inAnimation.setDuration(config_mediumAnimTime);
		return inAnimation;
	}

	public static Animation createOutLeft() {
		TranslateAnimation outAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.ABSOLUTE, 0.0f,
				TranslateAnimation.ABSOLUTE, 0.0f);
		outAnimation.setDuration(config_mediumAnimTime);
		return outAnimation;
	}

	public static Animation createInRight() {
		// This mirrors createInLeft: the view starts one parent width off the right edge and moves
		// to 0.
		TranslateAnimation inAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f,
				TranslateAnimation.ABSOLUTE, 0.0f);
		inAnimation.setDuration(config_mediumAnimTime);
		return inAnimation;
	}

	public static Animation createOutRight() {
		TranslateAnimation outAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.ABSOLUTE, 0.0f,
				TranslateAnimation.ABSOLUTE, 0.0f);
		outAnimation.setDuration(config_mediumAnimTime);
		return outAnimation;
	}

	public static Animation createShut() {
		// Only the width shrinks, from 1 to 0 about the centre; the height stays at 1. The
		// animation lasts 200 ms.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(config_shortAnimTime);
		return animation;
	}

	public static Animation createOpen() {
		ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// The 200 ms delay lets this begin as a createShut of the same length ends, so the pair
		// takes 400 ms in total.
		animation.setStartOffset(config_shortAnimTime);
		animation.setDuration(config_shortAnimTime);
		return animation;
	}

	/**
	 * This overload fixes the duration at the short 200 ms and is used by the fade presets below.
	 */
	public static AlphaAnimation createAlpha(float fromAlpha, float toAlpha) {
		AlphaAnimation alpha = new AlphaAnimation(fromAlpha, toAlpha);
		alpha.setDuration(config_shortAnimTime);
		return alpha;
	}

	public static Animation createInAlpha() {
		AlphaAnimation alpha = createAlpha(0.0f, 1.0f);
		// The delay equals the fade-out length, so when paired with createOutAlpha the new view
		// appears only after the old one has vanished.
		alpha.setStartOffset(config_shortAnimTime);
		return alpha;
	}

	public static Animation createOutAlpha() {
		return createAlpha(1.0f, 0.0f);
	}

	public static Animation createInScale() {
		ScaleAnimation sa = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(config_shortAnimTime);
		sa.setFillAfter(false);
		return sa;
	}

	public static Animation createOutScale() {
		ScaleAnimation sa = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(config_shortAnimTime);
		// With fill-after off, the view is drawn at full size again once the shrink to half has
		// ended.
		sa.setFillAfter(false);
		return sa;
	}
}
