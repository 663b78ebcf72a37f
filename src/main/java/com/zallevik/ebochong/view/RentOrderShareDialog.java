/*
 * Shows a full-width bottom sheet with two share rows and a cancel button. Each row calls
 * CommonUtils.shareToPlatformWithCallback with the stored title, description and link and its own
 * platform code. The index reported back through IndexListener is forwarded to the optional
 * ShareListener. The constructor stores the strings, builds the view and sets up the window, so
 * setShareListener can be called any time before a share completes.
 */
package com.zallevik.ebochong.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zallevik.ebochong.listener.IndexListener;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.CommonUtils;

public class RentOrderShareDialog extends Dialog {
    private Context context;
    private View contentView;
    private LinearLayout hyLayout;
    private LinearLayout pyqLayout;
    private Button cancelButton;
    private ShareListener shareListener;
    private String title;
    private String description;
    private String link;

    public RentOrderShareDialog(Context context, String title, String description, String link) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.link = link;
        this.title = title;
        this.description = description;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_rent_order_share, null);
        hyLayout = contentView.findViewById(R.id.ll_hy);
        pyqLayout = contentView.findViewById(R.id.ll_pyq);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        // Row codes are 1 here and 2 below. The handlers do not dismiss, so the sheet stays open
        // while sharing.
        hyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback reads shareListener when it fires, not when the row is tapped, so a
                // listener set in between is still used.
                CommonUtils.shareToPlatformWithCallback(context, title, description, 1, link, new IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        if (shareListener != null) {
                            shareListener.onShare(index);
                        }
                    }
                });
            }
        });
        pyqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.shareToPlatformWithCallback(context, title, description, 2, link, new IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        if (shareListener != null) {
                            shareListener.onShare(index);
                        }
                    }
                });
            }
        });
        // Cancel only dismisses; it does not notify the ShareListener.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window windowDg = this.getWindow();
        // Zero decor padding lets the MATCH_PARENT content reach both screen edges.
        windowDg.getDecorView().setPadding(0, 0, 0, 0);
        windowDg.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = windowDg.getAttributes();

        Point screenSize = new Point();
        // For a non-Activity context screenSize stays at 0 by 0, so y below becomes 0 instead of
        // the display height.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        }

        lp.x = 0;
        lp.y = screenSize.y;//设置y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        onWindowAttributesChanged(lp);
        // A tap outside the sheet closes it.
        setCanceledOnTouchOutside(true);
    }

    public interface ShareListener {
        void onShare(int index);
    }

    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }
}
