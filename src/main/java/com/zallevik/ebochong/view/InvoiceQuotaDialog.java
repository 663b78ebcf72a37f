/*
 * Displays the invoice quota layout in the ShareDialog theme with one OK button that is wired in
 * onCreate, when the dialog is first shown. onClick calls onConfirm when a listener is set and
 * then dismisses in every case.
 */
package com.zallevik.ebochong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zallevik.ebochong.R;

/**
 * @Title: InvoiceQuotaDialog
 * @Package com.zallevik.ebochong.view
 */
public class InvoiceQuotaDialog extends Dialog implements View.OnClickListener {
    private OnBtnListener listener;

    public InvoiceQuotaDialog(Context context) {
        super(context, R.style.ShareDialog);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            if (listener != null) {
                listener.onConfirm();

            }
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invoice_quota);

        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    public interface OnBtnListener {
        void onConfirm();
    }
    /**
     * The listener is read at click time, so it can be set before or after show.
     */
    public void setOnBtnListener(OnBtnListener listener){
        this.listener = listener;
    }
}
