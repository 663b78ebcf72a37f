/*
 * Acts as a builder: setters on one instance store the title, message, button texts, listeners and
 * an optional custom view. buildDialog turns them into a new, non-cancelable UpdateDialog in the
 * Dialog theme using the update layout. A button whose text was never set is hidden, and a button
 * with text but no listener shows but does nothing. When both are given, the message text is used
 * instead of the custom view.
 */
package com.zallevik.ebochong.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevik.ebochong.R;

/**
 * @Title: UpdateDialog
 * @Package com.zallevik.ebochong.view
 */
public class UpdateDialog extends Dialog {
    private Context context;
    private String title, content, confirmText, cancelText;
    private View customView;
    private DialogInterface.OnClickListener confirmListener, cancelListener;

    public UpdateDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setTitle(int titleId) {
        // This only stores the resolved string; it reaches tv_title when buildDialog runs, not the
        // window title.
        title = (String) context.getText(titleId);
    }

    public void setContentText(String msg) {
        this.content = msg;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    @Override
    public void setContentView(View view) {
        // This override stores the view rather than showing it. On the built dialog, the same
        // override makes the final setContentView call only record the layout.
        customView = view;
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setCancelButton(String text, DialogInterface.OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
    }

    public void setConfirmButton(String text, DialogInterface.OnClickListener listener) {
        confirmText = text;
        confirmListener = listener;
    }

    public UpdateDialog buildDialog() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final UpdateDialog dialog = new UpdateDialog(context, R.style.Dialog);
        View layout = inflater.inflate(R.layout.dialog_update, null);
        // Because setContentView(View) only stores its argument, addContentView is what actually
        // attaches the layout.
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView titleTextView = (TextView) layout.findViewById(R.id.tv_title);
        titleTextView.setText(title);

        // For example, setConfirmButton("OK", null) shows an OK button that ignores taps, while
        // never calling it hides the button.
        if (confirmText!=null){
            ((Button)layout.findViewById(R.id.btn_confirm)).setText(confirmText);
            if (confirmListener!=null)
            ((Button) layout.findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The listener is read from the builder at tap time and gets the built dialog,
                    // which it has to dismiss itself.
                    confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
        }else {
            layout.findViewById(R.id.btn_confirm).setVisibility(View.GONE);
        }
        if (cancelText!=null){
            ((Button)layout.findViewById(R.id.btn_cancel)).setText(cancelText);
            if (cancelListener!=null)
                ((Button) layout.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);

                }
            });
        }else {
            layout.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        }
        // Any non-null message, even an empty one, wins over the custom view.
        if (content!=null){
            TextView contentView = (TextView) layout.findViewById(R.id.tv_content);
            contentView.setText(content);
        }else {
            // The custom view replaces every child of layout_content, including tv_content. The
            // view must not already have a parent, so it cannot be reused across two built
            // dialogs.
            if (customView!=null){
                ((LinearLayout)layout.findViewById(R.id.layout_content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.layout_content)).addView(customView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        dialog.setContentView(layout);
        dialog.setCancelable(false);
        return dialog;

    }
}
