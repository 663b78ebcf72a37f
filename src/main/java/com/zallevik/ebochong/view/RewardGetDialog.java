/*
 * Shows a reward message with the amount string placed into fixed text, and an OK button. OK
 * notifies the optional OkListener but does not dismiss the dialog, so the listener must close it
 * if needed.
 */
package com.zallevik.ebochong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallevik.ebochong.R;

public class RewardGetDialog extends Dialog implements View.OnClickListener {
    private OkListener listener;
    private TextView rewardContent;

    private String rewardAmount;

    public RewardGetDialog(Context context,String rewardAmount) {
        super(context, R.style.ShareDialog);
        this.rewardAmount=rewardAmount;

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
        setContentView(R.layout.dialog_reward_get);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        rewardContent = findViewById(R.id.tv_reward_content);

        // rewardAmount is joined as given; a null value appears as the text "null".
        String content="还车成功，本次租车您已获得"+rewardAmount+"元随易停奖励金，且存入余额中，奖励金可以用于本次租车费用。";
        rewardContent.setText(content);

    }

    public void setOnBtnListener(OkListener listener) {
        this.listener = listener;
    }

    public interface OkListener {
        void onConfirm();
    }
}
