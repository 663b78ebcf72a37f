/*
 * Collects button listeners on one instance, then buildDialog creates and returns a second,
 * non-cancelable RentTipDialog in the Dialog theme that shows the long-rent tip layout. Each
 * listener gets the built dialog together with BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.zallevik.ebochong.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zallevik.ebochong.R;

/**
 * @Title: RentTipDialog
 * @Package com.zallevik.ebochong.view
 */
public class RentTipDialog extends Dialog {
    private Context context;
    /**
     * setNegativeButton fills confirmListener, which is wired to btn_confirm with BUTTON_NEGATIVE;
     * setPositiveButton fills phoneListener, which is wired to btn_phone with BUTTON_POSITIVE.
     */
    private DialogInterface.OnClickListener confirmListener, phoneListener;

    public RentTipDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setTitle(int titleId) {
        String title = (String) context.getText(titleId);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        phoneListener = listener;
    }
    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }

    @Override
    public void setContentView(View view) {

    }

    public RentTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public RentTipDialog buildDialog() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // The returned dialog is a new object. Its click handlers read the listener fields of
         // this builder at tap time, so later setter calls on the builder change what runs.
         final RentTipDialog dialog = new RentTipDialog(context, R.style.Dialog);
        View layout = inflater.inflate(R.layout.dialog_long_rent_tip, null);
        // The layout is attached through addContentView because this class overrides
        // setContentView(View) with an empty body.
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button button;
        // A button is wired only when its listener is set. Nothing here dismisses the dialog, so a
        // listener has to close it through the dialog argument it receives.
        if (confirmListener!=null){
            button = (Button) layout.findViewById(R.id.btn_confirm);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
                }
            });

        }
        if (phoneListener!=null){
            button = (Button) layout.findViewById(R.id.btn_phone);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                }
            });

        }

        dialog.setContentView(layout);
        dialog.setCancelable(false);
        return dialog;

    }
}
