/*
 * Shows a fixed tip layout whose only wired button, OK, notifies the optional OkListener. The
 * content argument is accepted by the constructor. The OK handler does not call dismiss, so
 * closing the dialog is left to the listener or to the caller.
 */
package com.zallevik.ebochong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zallevik.ebochong.R;

public class ParkRentcarTipDialog extends Dialog implements View.OnClickListener {
    private OkListener listener;

    public ParkRentcarTipDialog(Context context, String content) {
        super(context, R.style.ShareDialog);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_ok:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_park_rentcar_tip);
        // Only btn_ok gets a click handler, so it is the one control here that reaches onClick.
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    public void setOnBtnListener(OkListener listener) {
        this.listener = listener;
    }

    public interface OkListener {
        void onConfirm();
    }
}
