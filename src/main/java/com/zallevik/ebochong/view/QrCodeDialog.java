/*
 * Shows a QR bitmap with an OK button that notifies an optional OkListener and then dismisses. The
 * bitmap is read once in onCreate, so setQrBitmap must be called before the dialog is first shown
 * for the image to appear.
 */
package com.zallevik.ebochong.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zallevik.ebochong.R;

public class QrCodeDialog extends Dialog implements View.OnClickListener {
    private OkListener listener;
    private Bitmap qrBitmap;
    private ImageView qrImage;

    public QrCodeDialog(Context context) {
        super(context, R.style.ShareDialog);

    }

    /**
     * Only stores the bitmap; a call after onCreate has run does not update the ImageView.
     */
    public void setQrBitmap(Bitmap qrBitmap) {
        this.qrBitmap = qrBitmap;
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
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_qr);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        qrImage = findViewById(R.id.iv_qr_recommand);
        // A null bitmap leaves the image view empty.
        qrImage.setImageBitmap(qrBitmap);
    }

    public void setOnBtnListener(OkListener listener) {
        this.listener = listener;
    }

    public interface OkListener {
        void onConfirm();
    }
}
