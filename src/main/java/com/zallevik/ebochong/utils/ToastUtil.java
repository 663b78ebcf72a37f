/*
 * Shows short toasts pinned 240 px above the bottom of the screen, keeping one shared static
 * Toast. Every show call first cancels and drops the current toast, so a new message replaces the
 * old one instead of queueing behind it. Toasts are built with the application context. One
 * variant also finishes the calling Activity after a delay.
 */
package com.zallevik.ebochong.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.zallevik.ebochong.base.MyApplication;

public class ToastUtil {

    private static Toast toast;

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the calling thread. After
     * 500 ms the Runnable cancels the toast held at that moment and finishes the context only if
     * it is an Activity.
     */
    public static void showToastAndFinish(final Context context, String text){
        cancelToast();
        if (toast == null) {
            toast = Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.setGravity(Gravity.BOTTOM, 0, 240);
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
                if(context instanceof Activity){
                    ((Activity)context).finish();
                }
            }
        }, 500);
    }


	/**
	 * The toast is created from the application context, so the passed context does not affect it.
	 */
	public static void showToast(Context context, String text) {
        cancelToast();
        if (toast == null) {
			toast = Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
        toast.setGravity(Gravity.BOTTOM, 0, 240);
        toast.show();
    }

    public static void showToast(Context context, int resTextId) {
        cancelToast();
        if (toast == null) {
            toast = Toast.makeText(MyApplication.getInstance(), resTextId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resTextId);
        }
        toast.setGravity(Gravity.BOTTOM, 0, 240);
        toast.show();
    }

    public static void show(Context context, String text) {
        showToast(context, text);
    }

    /**
     * Nulling the field after cancel is what forces the next show call to build a fresh Toast.
     */
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
