/*
 * Builds a fixed-width notice whose text carries two tappable, colored ranges, plus a row of
 * cancel and confirm buttons. Everything is built in the constructor, using the theme the caller
 * supplies. The two text ranges and the two buttons each forward to their own optional listener.
 * Setting a confirm or cancel listener makes the button row visible. The dialog cannot be
 * cancelled by back or an outside tap. The button handlers are the places shown here that call
 * dismiss.
 */
package com.zallevik.ebochong.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.zallevik.ebochong.view.ClickableTextSpan;

public class PowerSecretDialog extends Dialog {
    private Context context;

    private View contentView;
    private Button cancelButton;
    private Button confirmButton;
    private RelativeLayout selectActionLayout;

    public PowerSecretDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_power_secret, null);
        TextView tipTv = contentView.findViewById(R.id.tv_tip_text);
        // The spans below use fixed character offsets into this string resource. It must be at
        // least 109 characters long or setSpan throws. Any change to the text means the offsets
        // must be checked again.
        CharSequence chars = context.getText(R.string.power_secret_content);
        SpannableString spannableString = new SpannableString(chars);
        ClickableSpan span1 = new ClickableTextSpan(chars.toString()) {
            @Override
            public void onClick(View widget) {
                if (firstLinkListener != null) {
                    firstLinkListener.onClick(widget);
                }
            }
        };
        // Offsets 96 to 102 get both the clickable span and the #40CBAA color, so the tappable
        // range is also the colored range.
        spannableString.setSpan(span1, 96, 102, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#40CBAA")), 96, 102, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan span2 = new ClickableTextSpan(chars.toString()) {
            @Override
            public void onClick(View widget) {
                if (secondLinkListener != null) {
                    secondLinkListener.onClick(widget);
                }
            }
        };
        // The second range, 103 to 109, is handled the same way and forwards to
        // secondLinkListener. Its null check lets the link be tapped with no listener set.
        spannableString.setSpan(span2, 103, 109, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#40CBAA")), 103, 109, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipTv.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        tipTv.setMovementMethod(LinkMovementMethod.getInstance());
        LinearLayout cc = contentView.findViewById(R.id.ll_content);

        selectActionLayout = contentView.findViewById(R.id.ll_select_action);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        confirmButton = contentView.findViewById(R.id.btn_confirm);
        // Both buttons notify their listener if one is set and then always dismiss.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
                dismiss();
            }
        });
        // Back and outside touches do not close the dialog.
        setCancelable(false);
        // The content width is DensityUtil.dip2px(context, 300), and the height wraps the content.
        setContentView(contentView, new ViewGroup.LayoutParams(DensityUtil.dip2px(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT));

        Window windowDg = this.getWindow();
        WindowManager.LayoutParams lp = windowDg.getAttributes();
        lp.x = 0;
        // A negative y moves the window up from the position its gravity gives it.
        lp.y = -150;//设置y坐标
        windowDg.setAttributes(lp);


    }

    public interface ConfirmListener {
        void onClick(View v);
    }

    private ConfirmListener confirmListener;

    public interface CancelListener {
        void onClick(View v);

    }

    private CancelListener cancelListener;

    public interface FirstLinkListener {
        void onClick(View v);
    }

    private FirstLinkListener firstLinkListener;

    public interface SecondLinkListener {
        void onClick(View v);
    }

    private SecondLinkListener secondLinkListener;

    /**
     * Setting this listener also shows the button row; the cancel setter does the same.
     */
    public void setOnConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        selectActionLayout.setVisibility(View.VISIBLE);
    }

    public void setOnCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        selectActionLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Link listeners only change which callback a tapped range reaches; they do not affect the
     * button row.
     */
    public void setOnFirstLinkListener(FirstLinkListener firstLinkListener) {
        this.firstLinkListener = firstLinkListener;
    }

    public void setOnSecondLinkListener(SecondLinkListener secondLinkListener) {
        this.secondLinkListener = secondLinkListener;
    }


}
