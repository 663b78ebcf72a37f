/*
 * Builds a non-cancelable tip dialog from the dialog_app_tip layout, with a title, a message and
 * buttons whose taps are passed on to listener interfaces set by the caller. The constructor
 * inflates and wires every view once, so the text and listener setters can be called at any time
 * after construction. Setting a confirm listener switches the layout from the single sure button
 * to the action row that holds cancel and confirm. The window gets a fixed width and a wrapped
 * height, and is shifted up from the screen center.
 */
package com.zallevik.ebochong.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.DensityUtil;

/**
 * @Title: AppTipDialog
 * @Package com.zallevik.ebochong.view
 */
public class AppTipDialog extends Dialog {
    private View rootView;
    private Context context;
    private TextView tipView, titleView;
    private Button cancelButton, confirmButton, sureButton;
    private RelativeLayout actionLayout;
    /**
     * The cancel handler calls this directly, so setCancelListener must be called before the user
     * can tap cancel.
     */
    private OnCancelListener cancelListener;
    private OnConfirmListener confirmListener;
    private OnSureListener sureListener;

    public AppTipDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's own layout params; the params passed to
        // setContentView below decide the size instead.
        rootView = inflater.inflate(R.layout.dialog_app_tip, null);
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.ll_content);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip_text);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        actionLayout = (RelativeLayout) rootView.findViewById(R.id.ll_select_action);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        sureButton = (Button) rootView.findViewById(R.id.btn_sure);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onClick(v);
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the tap do nothing. None of the three handlers dismiss the
                // dialog, so each listener has to close it itself.
                if (sureListener != null)
                    sureListener.onClick(v);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null)
                    confirmListener.onClick(v);
            }
        });
        // With cancel disabled, back presses and outside taps leave the dialog open, so only the
        // button listeners can end it.
        setCancelable(false);
        // The width is 300 passed through DensityUtil.dip2px, and -2 is WRAP_CONTENT, so the
        // height follows the content.
        setContentView(rootView, new ViewGroup.LayoutParams(DensityUtil.dip2px(context,300), -2));

        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        /*
         * wl.x;y这两个参数就是窗口（当前Activity）相对于”屏幕中心坐标“的偏移 y: y大于0 对话框位置偏下且相对Y轴对称
         * y小于0 对话框位置偏上且相对Y轴对称 x: x大于0 对话框位置偏右且相对X轴对称 x小于0 对话框位置偏左且相对X轴对称
         */
        wl.x = 0;
        wl.y = -150;
        window.setAttributes(wl);
    }

    public void setTipText(String msg) {
        tipView.setText(msg);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * The view switch happens even for a null listener; in that case the action row is visible but
     * a confirm tap does nothing.
     */
    public void setConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
        sureButton.setVisibility(View.GONE);
        actionLayout.setVisibility(View.VISIBLE);

    }

    public void setCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public interface OnCancelListener {
        void onClick(View view);
    }

    public interface OnConfirmListener {
        void onClick(View view);
    }

    public interface OnSureListener {
        void onClick(View view);
    }
}
