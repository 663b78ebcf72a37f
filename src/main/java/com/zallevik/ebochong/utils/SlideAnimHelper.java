/*
 * Slides a target view up or down with a 400 ms translationY animator and shows or hides a second
 * view with push-in/push-out view animations. Some variants also flip an arrow image. All state
 * lives in static fields that getInstance overwrites on every call, so every method acts on the
 * views and distance from the most recent getInstance call. Each method returns "up" or "down" so
 * the caller can track the panel state. After release() the fields are null, and the animation
 * methods need getInstance again first.
 */
package com.zallevik.ebochong.utils;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.MyApplication;

/**
 * Description : 上拉、下拉动画执行辅助类
 */

public class SlideAnimHelper {
    private static ImageView arrowView;
    private static int translationDistance;
    private static View slideTarget;
    private static View animView;
    private static SlideAnimHelper instance;

    /**
     * Reuses the single instance but always rebinds all four fields to the arguments.
     */
    public static SlideAnimHelper getInstance(View target, View animatedView, int distance, ImageView pullUpArrow) {
        if (instance == null) {
            instance = new SlideAnimHelper();
        }
        arrowView = pullUpArrow;
        translationDistance = distance;
        slideTarget = target;
        animView = animatedView;

        return instance;
    }

    /**
     * The three keyframes are spread evenly over 400 ms, so the view moves from the distance to 0
     * in the first 200 ms and then holds.
     */
    public String collapse() {
        animView.setVisibility(View.INVISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(slideTarget, "translationY", translationDistance, 0, 0);
        animator.setDuration(400);
        animator.start();
        //动画----消失
        Animation downAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.push_bottom_in);
        animView.setAnimation(downAnim);
        return "down";
    }

    /**
     * Behaves like collapse() and returns the same state string.
     */
    public String collapseAgain() {
        animView.setVisibility(View.INVISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(slideTarget, "translationY", translationDistance, 0, 0);
        animator.setDuration(400);
        animator.start();
        //动画----消失
        Animation downAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.push_bottom_in);
        animView.setAnimation(downAnim);
        return "down";
    }

    /**
     * The reverse of collapse: the view moves from 0 to the distance in the first 200 ms, and the
     * arrow flips from 0 to 90 degrees using navigation_nor for both faces.
     */
    public String expand() {
        animView.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(slideTarget, "translationY", 0, translationDistance, translationDistance);
        animator.setDuration(400);
        animator.start();
        Animation upAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.push_bottom_out);
        FlipAnimationHelper.init(0, 90, arrowView, R.drawable.navigation_nor, R.drawable.navigation_nor).flip();
        animView.setAnimation(upAnim);
        return "up";
    }

    /**
     * The same as expand() but leaves the arrow untouched.
     */
    public String expandAgain() {
        animView.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(slideTarget, "translationY", 0, translationDistance, translationDistance);
        animator.setDuration(400);
        animator.start();
        Animation upAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.push_bottom_out);
        animView.setAnimation(upAnim);
        return "up";
    }
    
    public void release() {
        arrowView = null;
        translationDistance = 0;
        slideTarget = null;
        animView = null;
        instance = null;
    }

    /**
     * Collapses like collapse(), then also flips the arrow from 0 to 90 degrees using u115 for
     * both faces.
     */
    public String collapseWithArrow() {
        String buttonText;
        animView.setVisibility(View.INVISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(slideTarget, "translationY", translationDistance, 0, 0);
        animator.setDuration(400);
        animator.start();
        //动画----消失
        Animation downAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.push_bottom_in);
        animView.setAnimation(downAnim);
        FlipAnimationHelper.init(0, 90, arrowView, R.drawable.u115, R.drawable.u115).flip();
        buttonText = "down";
        return buttonText;
    }
}
