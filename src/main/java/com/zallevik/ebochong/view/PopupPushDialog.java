/*
 * Shows a pushed promotion image taken from a PopupPushEntity, with rounded corners and a close
 * button. onClick sends each of the three clickable views down its own path. The close button
 * notifies the CancelListener and dismisses. The image notifies the ImageClickListener and, if the
 * entity has a non-empty URL, opens ActiveShareActivity. A tap on the root layout only dismisses.
 * Both listeners are optional and can be set before or after the dialog is shown, because they are
 * read only at click time.
 */
package com.zallevik.ebochong.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallevik.ebochong.Bean.PopupPushEntity;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.activity.ActiveShareActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PopupPushDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private PopupPushEntity pushEntity;
    private LinearLayout rootLayout;
    private ImageView backgroundImage;
    private ImageButton cancelButton;

    public PopupPushDialog(Context context, PopupPushEntity pushEntity) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.pushEntity = pushEntity;
    }

    @Override
    public void onClick(View v) {

        // The listener runs before dismiss, so it is notified while the dialog is still showing.
        if (v.getId() == R.id.ibt_share_cancel) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        } else if (v.getId() == (R.id.iv_share_bg)) {
            if (imageClickListener != null) {
                imageClickListener.onImageClick();
            }
            // A null or empty URL means no navigation, although the image listener has already
            // run. The dialog is not dismissed on this path either way.
            if (pushEntity.getUrl() != null) {
                if(TextUtils.isEmpty(pushEntity.getUrl())){
                    return;
                }


                Intent intent = new Intent(context, ActiveShareActivity.class);
                Bundle bundle = new Bundle();
                // The whole entity travels inside a Bundle under "popup_push" keys, and the URL is
                // also sent as its own "url" extra, so the target activity can read either.
                bundle.putSerializable("popupPushEntity", pushEntity);
                intent.putExtra("push_bundle", bundle);
                intent.putExtra("url", pushEntity.getUrl());
                context.startActivity(intent);

            }
        } else {
            // Any other registered view, which here is only the root layout, just closes the
            // dialog.
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_activity);
        rootLayout = findViewById(R.id.ly_share_root);
        backgroundImage = findViewById(R.id.iv_share_bg);

        String imgStr = pushEntity.getImgStr();
        // Without an image string, no request is made and the view keeps its layout drawable.
        if (imgStr != null) {
            // The image is loaded with a placeholder and a 6-pixel corner radius through
            // RoundedCornerTransform.
            RequestCreator creator = Picasso.with(context).load(imgStr);
            creator.placeholder(R.drawable.moren_cheliangtu);
            creator.transform(new RoundedCornerTransform(6));
            creator.into(backgroundImage);

            // This second request for the same view skips the memory cache, and Picasso lets the
            // newer request on a target take over from the earlier one.
            RequestCreator creator2 = Picasso.with(context).load(imgStr);
            creator2.placeholder(R.drawable.moren_cheliangtu);
            creator2.memoryPolicy(MemoryPolicy.NO_CACHE);
            creator2.transform(new RoundedCornerTransform(6));
            creator2.into(backgroundImage);
        }


        // A tap outside the dialog closes it without calling either listener.
        setCanceledOnTouchOutside(true);
        cancelButton = findViewById(R.id.ibt_share_cancel);

        rootLayout.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setOnBtnListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnImageViewListene(ImageClickListener listener) {
        this.imageClickListener = listener;
    }



    public interface ImageClickListener {
        void onImageClick();
    }



    public interface CancelListener {
        void onCancel();
    }


    private ImageClickListener imageClickListener;
    private CancelListener cancelListener;
}
