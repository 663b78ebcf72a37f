/*
 * Shows a confirm dialog that warns the trip distance was not reached, with the distance string
 * placed into a fixed message. OK notifies the optional OkListener but does not dismiss, so the
 * listener decides what happens to the dialog. Cancel dismisses without notifying anyone.
 */
package com.zallevik.ebochong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallevik.ebochong.R;

public class NoRewardTipDialog extends Dialog implements View.OnClickListener {
    private OkListener listener;
    private TextView contentText;

    private String distance;

    public NoRewardTipDialog(Context context, String distance) {
        super(context, R.style.ShareDialog);

        this.distance=distance;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_ok:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_reward_tip);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        contentText = findViewById(R.id.tv_content);
        // distance is joined to the message as given; a null distance appears as the text "null".
        String content="您的实际行驶里程未达到"+distance+"公里，将无法获得奖励金，确定要还车吗？";
        contentText.setText(content);

    }

    public void setOnBtnListener(OkListener listener) {
        this.listener = listener;
    }

    public interface OkListener {
        void onConfirm();
    }
}
