/*
 * Runs a two-half flip on one ImageView: rotate to toDegree, swap the image edge-on, then rotate
 * back to fromDegree. All settings are static, so each init overwrites the target and images for
 * every caller, and flip uses whatever init stored last. init must run before flip, and release
 * clears the state.
 */
package com.zallevik.ebochong.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

import com.zallevik.ebochong.R;

/**
 * 图标翻转动画：绕 Y 轴从 fromDegree 转到 toDegree，换图后再转回 fromDegree。
 * 每次 flip 在 frontRes 与 backRes 之间切换（当前显示 frontRes 时换成 backRes，否则换成 frontRes），
 * 当前图片记在 View 的 tag（键 R.id.flip_shown_res）上。两个图片相同时就是固定换成该图。
 */
public class FlipAnimationHelper {

    /**
     * Each half lasts 150 ms, about 300 ms per flip.
     */
    private static final long HALF_DURATION = 150;

    /** 与 SlideAnimHelper 一样，全局只有一个，最后一次 init 的生效 */
    private static FlipAnimationHelper instance;
    private static ImageView target;
    private static int fromDegree;
    private static int toDegree;
    private static int frontRes;
    private static int backRes;
    private static ObjectAnimator animator;

    public static FlipAnimationHelper init(int from, int to, ImageView view, int front, int back) {
        if (instance == null) {
            instance = new FlipAnimationHelper();
        }
        fromDegree = from;
        toDegree = to;
        target = view;
        frontRes = front;
        backRes = back;
        return instance;
    }

    public void flip() {
        final ImageView view = target;
        Object shown = view.getTag(R.id.flip_shown_res);
        // With no tag yet the first flip shows frontRes; after that a tag of frontRes gives
        // backRes, and anything else gives frontRes.
        final int nextRes = (shown != null && (Integer) shown == frontRes) ? backRes : frontRes;
        // Copied so the return half aims at the angle used when this flip began, even if init runs
        // meanwhile.
        final int from = fromDegree;
        if (animator != null) {
            // Cancelling a running first half still calls its onAnimationEnd, so that swap and
            // return rotation still happen.
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(view, "rotationY", from, toDegree);
        animator.setDuration(HALF_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 转到一半（侧面）时换图，再转回来
                view.setImageResource(nextRes);
                view.setTag(R.id.flip_shown_res, nextRes);
                // Starting from the current angle rather than toDegree keeps the return smooth
                // after a cancelled first half.
                ObjectAnimator back = ObjectAnimator.ofFloat(view, "rotationY", view.getRotationY(), from);
                back.setDuration(HALF_DURATION);
                back.start();
            }
        });
        animator.start();
    }

    /**
     * 停止动画并释放对 View 的引用
     */
    public static void release() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Clearing instance makes the next init create a fresh one.
        target = null;
        instance = null;
    }
}
