/*
 * Shows an animated progress dialog while a charge instruction is sent. It keeps one static
 * instance so callers can show and hide it from anywhere with a Context. showInstruction builds
 * and shows a new dialog unless one is already showing or the Activity is finishing.
 * dismissInstruction closes it and clears the static reference, so the next show builds a fresh
 * dialog. The static field is state shared by every caller of these two methods.
 */
package com.zallevik.ebochong.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallevik.ebochong.R;

/**
 * 发送充电指令中提示框
 */
public class ChargeInstructionDialog extends Dialog {
    private static ChargeInstructionDialog instance = null;
    private String message;
    private boolean cancelable;

    public ChargeInstructionDialog(Context context, boolean cancelable, String message) {
        super(context);
        this.message = message;
        this.cancelable = cancelable;
        getContext().setTheme(R.style.Dialog);
        setContentView(R.layout.sending_charge_instruction);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        ImageView cInstruction = (ImageView) findViewById(R.id.iv_charge_instruction);
        // The image's drawable must be an AnimationDrawable for this cast, and the frame animation
        // starts as soon as the dialog is built.
        AnimationDrawable drawable = (AnimationDrawable) cInstruction.getDrawable();
        drawable.start();
    }

    private static void display(Context context, String message, boolean cancelable) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (instance != null && instance.isShowing()) {
            return;
        }
        instance = new ChargeInstructionDialog(context, cancelable, message);
        instance.show();
    }


    /**
     * Passes a null message with cancelable true, so the back key is handled normally and the
     * Toast branch in onKeyDown is not reached through this path.
     */
    public static void showInstruction(Context context) {
        display(context, null, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * If the dialog is not showing, the static reference is kept. If an Activity on either side is
     * finishing, the reference is cleared without dismissing. Any exception is logged and the
     * reference is cleared.
     */
    public static void dismissInstruction(Context context) {
        try {
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                instance = null;
                return;
            }
            if (instance != null && instance.isShowing()) {
                Context instanceContext = instance.getContext();
                if (instanceContext instanceof Activity && ((Activity) instanceContext).isFinishing()) {
                    instance = null;
                    return;
                }
                instance.dismiss();
                instance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            instance = null;
        }
    }
}
