/*
 * Shows a dialog at the bottom of the screen for taking and reviewing a photo. It switches among a
 * take-photo prompt, a loading overlay on the captured image, the loaded photo and an
 * upload-success banner. The constructor builds the views and shows the dialog at once. A usual
 * flow is setCapturedPath while work is pending, then setLocalPhoto or setRemotePhoto to drop the
 * overlay. Taps on the prompt or the back button only report onRetake to the PhotoListener, and a
 * Handler shared with dismiss schedules and cancels the banner's timed hide.
 */
package com.zallevik.ebochong.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoDialog extends Dialog {
    private View rootView; // 根布局
    private String title;
    private Context context;
    //    按键
    Button backButton;
    //    界面
    ImageView photoImage;
    //    底布局
    LinearLayout clickPhotoLayout;
    LinearLayout uploadSuccessLayout;
    LinearLayout loadingLayout;
    FrameLayout photoLayout;

    private List<ImageView> loadingViews = new ArrayList<>();
    private PhotoListener listener;

    public PhotoDialog(Context context, int themeResId, String title) {
        super(context, themeResId);
        this.context = context;
        this.title = title;
        initView();
    }

    /**
     * Loads a local file with Glide's memory and disk caches bypassed, so a new file written to
     * the same path is read again rather than served from cache. A blank or null path shows the
     * success banner instead, and hideSuccessTask hides it 3000 ms later.
     */
    public void setLocalPhoto(String path) {
        clickPhotoLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (!NumberUtils.isBlankOrNull(path)) {
            photoLayout.setVisibility(View.VISIBLE);
            uploadSuccessLayout.setVisibility(View.GONE);
            com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = com.bumptech.glide.Glide.with(context).load(path);
            requestBuilder.placeholder(R.drawable.photo_bg);
            requestBuilder.skipMemoryCache(true);
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestBuilder.centerCrop();
            requestBuilder.crossFade();
            requestBuilder.into(photoImage);
        } else {
            handler.postDelayed(hideSuccessTask, 3000);
            uploadSuccessLayout.setVisibility(View.VISIBLE);
        }
        backButton.setVisibility(View.VISIBLE);
    }

    //拍照成功
    public void setRemotePhoto(String path) {
        // Unlike setLocalPhoto, a blank path leaves the success banner up with no timed hide.
        clickPhotoLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (!NumberUtils.isBlankOrNull(path)) {
            photoLayout.setVisibility(View.VISIBLE);
            uploadSuccessLayout.setVisibility(View.GONE);
            // Uses Glide's default caching, unlike the local loads in this class.
            com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = com.bumptech.glide.Glide.with(context).load(path);
            requestBuilder.placeholder(R.drawable.photo_bg);
            requestBuilder.centerCrop();
            requestBuilder.crossFade();
            requestBuilder.into(photoImage);
        } else {
            uploadSuccessLayout.setVisibility(View.VISIBLE);
        }
        backButton.setVisibility(View.VISIBLE);
    }


    /**
     * The path is not checked here. loadingLayout is hidden and then shown, so it ends visible
     * over the photo until setLocalPhoto or setRemotePhoto hides it.
     */
    public void setCapturedPath(String path) {
        clickPhotoLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        photoLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = com.bumptech.glide.Glide.with(context).load(path);
        requestBuilder.placeholder(R.drawable.photo_bg);
        requestBuilder.skipMemoryCache(true);
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
        requestBuilder.centerCrop();
        requestBuilder.crossFade();
        requestBuilder.into(photoImage);
    }

    /**
     * Made in a field initializer, so it and hideSuccessTask exist before initView runs from the
     * constructor body. It binds to the looper of the thread that builds the dialog.
     */
    private Handler handler = new Handler();

    @Override
    public void dismiss() {
        // Removing the pending hide stops hideSuccessTask from running after the dialog is gone,
        // for example when it closes within 3000 ms of a blank-path setLocalPhoto.
        super.dismiss();
        handler.removeCallbacks(hideSuccessTask);
    }


    /**
     * Every view field is found here before any public setter can run, because those setters use
     * the fields directly.
     */
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        //绑定布局
        rootView = mInflater.inflate(R.layout.dialog_car_photo, null);
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_title);
        backButton = (Button) rootView.findViewById(R.id.btn_back_photo);
        photoImage = (ImageView) rootView.findViewById(R.id.img_photo);
        LinearLayout cancel = (LinearLayout) rootView.findViewById(R.id.ly_cancel);
        clickPhotoLayout = (LinearLayout) rootView.findViewById(R.id.ly_click_photograph);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ly_loading_v);
        photoLayout = (FrameLayout) rootView.findViewById(R.id.fly_show_photo);
        uploadSuccessLayout = (LinearLayout) rootView.findViewById(R.id.ly_upload_successful);
        titleView.setText(title);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Both the prompt and the back button call onRetake directly, so setPhotoListener must be
        // called before either can be tapped.
        clickPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRetake();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRetake();
            }
        });
        //设置布局
        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = this.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Point point = new Point();
        // Without an Activity context the point stays at (0, 0), so the y offset below is 0.
        if (context instanceof Activity) {
            Activity activity = (Activity) this.context;
            activity.getWindowManager().getDefaultDisplay().getSize(point);
        }
        lp.x = 0;
        // y is the display height in pixels, for example 1920 on a 1920-pixel-tall screen, which
        // moves the window down. onWindowAttributesChanged then applies lp to the window.
        lp.y = point.y;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(lp);
        setCanceledOnTouchOutside(false);
        // The dialog shows itself at the end of construction, so callers don't call show. An
        // outside tap does not close it, but the cancel row or the back key does.
        show();
    }

    /**
     * Hides only the success banner, and the other layouts keep their current visibility.
     */
    private Runnable hideSuccessTask = new Runnable() {
        @Override
        public void run() {
            uploadSuccessLayout.setVisibility(View.GONE);
        }
    };

    /**
     * 定义一个程序回调的接口
     */
    public interface PhotoListener {
        void onRetake();
    }

    /**
     * 设置回调监听
     */
    public void setPhotoListener(PhotoListener listener) {
        this.listener = listener;
    }
}
