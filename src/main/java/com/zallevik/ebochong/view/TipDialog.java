/*
 * Shows a fixed-width prompt holding either a text message or a bulleted list, with either a
 * single sure button or a cancel and confirm pair. The constructor builds everything, and the
 * setters then choose the content and the button layout. Whichever listener setter runs last
 * decides which buttons show. Back and outside taps are disabled, so cancel is the only button
 * that closes the dialog itself, while sure and confirm just notify their listeners.
 */
package com.zallevik.ebochong.view;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.DensityUtil;

public class TipDialog extends Dialog {
    public boolean breakBinding = false;
    private Context context;
    private View contentView;
    private LinearLayout itemsLayout;
    private TextView tipText;
    private RelativeLayout actionLayout;
    private Button cancelButton;
    private Button confirmButton;
    private ConfirmListener confirmListener;
    /**
     * The single button shown when setSureListener chooses the one-button layout.
     */
    private Button sureButton;
    private SureListener sureListener;
    private CancelListener cancelListener;

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    public void setTipText(String tipText) {
        this.tipText.setText(tipText);
    }

    public void setMessage(String message) {
        setTipText(message);
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        if (breakBinding) {
            contentView = mInflater.inflate(R.layout.dialog_break_bindig_tip, null);
        } else {
            contentView = mInflater.inflate(R.layout.dialog_app_tip, null);
        }
        itemsLayout = (LinearLayout) contentView.findViewById(R.id.ll_content);
        tipText = (TextView) contentView.findViewById(R.id.tv_tip_text);
        actionLayout = (RelativeLayout) contentView.findViewById(R.id.ll_select_action);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        sureButton = (Button) contentView.findViewById(R.id.btn_sure);
        // The cancel listener runs before dismiss, so it sees the dialog still showing.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                dismiss();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sureListener != null) {
                    sureListener.onClick(view);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
            }
        });
        setCancelable(false);

        // Width is 300 dp turned into pixels by DensityUtil, and the height wraps the content.
        setContentView(contentView, new ViewGroup.LayoutParams(DensityUtil.dp2px(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Moves the window 150 pixels on the y axis from the position its gravity gives it.
        wl.y = -150;
        window.setAttributes(wl);
    }

    public void setSureText(String text) {
        sureButton.setText(text);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    /**
     * Hides the text and adds one row per item: a dot image with 7 dp top and 5 dp right margins,
     * then 16 sp grey text. Rows already added stay, so a second call lengthens the list, and an
     * empty array leaves an empty visible list. The row margins of 10 are raw pixels, not dp.
     */
    public void setItems(String[] items) {
        tipText.setVisibility(View.GONE);
        itemsLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < items.length; i++) {
            LinearLayout item = new LinearLayout(context);
            item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            item.setOrientation(LinearLayout.HORIZONTAL);
            ImageView yuandian = new ImageView(context);
            yuandian.setImageResource(R.drawable.fapiao_yuandian);
            LinearLayout.LayoutParams yuandianParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            yuandianParam.setMargins(0, DensityUtil.dp2px(context, 7), DensityUtil.dp2px(context, 5), 0);
            item.addView(yuandian, yuandianParam);
            TextView text = new TextView(context);
            text.setText(items[i]);
            text.setTextColor(ContextCompat.getColor(context, R.color.gay_666666));
            text.setTextSize(16);
            item.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, 10, 0, 10);
            itemsLayout.addView(item, param);
        }
    }

    public void setTipGravity(int gravityType) {
        tipText.setGravity(gravityType);
    }

    /**
     * Shows the cancel and confirm row but leaves the sure button's visibility as it was.
     */
    public void setCancelText(String cancelText) {
        cancelButton.setText(cancelText);
        actionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the two-button row and hides sure, and a later setSureListener switches back, so
     * call order decides the layout. For example, setSureListener followed by setCancelListener
     * ends with cancel and confirm visible.
     */
    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        sureButton.setVisibility(View.GONE);
        actionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the sure button and hides the cancel and confirm row, even if an earlier setter
     * showed it.
     */
    public void setSureListener(SureListener sureListener) {
        this.sureListener = sureListener;
        sureButton.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.GONE);
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        sureButton.setVisibility(View.GONE);
        actionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 确定按钮的点击事件
     */
    public interface SureListener {
        void onClick(View view);
    }

    public interface CancelListener {
        void onClick(View view);
    }

    public interface ConfirmListener {
        void onClick(View view);
    }
}
