/*
 * Shows a full-width sheet at the bottom of the screen with two share rows. Each row passes the
 * stored title, description and link to CommonUtils.shareToPlatform, using its own platform code.
 * The constructor stores the three strings before it calls initView, so the click handlers can
 * read them. All layout and window setup runs in the constructor rather than in onCreate, so the
 * dialog is fully built once the constructor returns.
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
import android.widget.LinearLayout;

import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.CommonUtils;

public class BottomShareDialog extends Dialog {
    private Context context;
    private View contentView;
    private LinearLayout hyLayout;
    private LinearLayout pyqLayout;
    private String title;
    private String description;
    private String link;

    public BottomShareDialog(Context context, String title, String description, String link) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.link = link;
        this.title = title;
        this.description = description;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_bottom_share, null);
        hyLayout = contentView.findViewById(R.id.ll_hy);
        pyqLayout = contentView.findViewById(R.id.ll_pyq);
        // The two rows differ only in the platform code they pass: 1 here and 2 below. Neither
        // handler calls dismiss, so the sheet stays open after a share is started.
        hyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.shareToPlatform(context, title, description, 1, link);
            }
        });
        pyqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.shareToPlatform(context, title, description, 2, link);
            }
        });
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window windowDg = this.getWindow();
        // Zero decor padding lets the MATCH_PARENT content reach both screen edges instead of
        // keeping the theme's inset.
        windowDg.getDecorView().setPadding(0, 0, 0, 0);
        windowDg.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = windowDg.getAttributes();

        Point screenSize = new Point();
        // Only an Activity context can give the display size. For any other context screenSize
        // stays at 0 by 0, so y below becomes 0.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        }

        lp.x = 0;
        // Width spans the screen and height wraps the content. y is the display height read above,
        // for example 1920 on a 1080 by 1920 display.
        lp.y = screenSize.y;//设置y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        onWindowAttributesChanged(lp);
        // A tap outside the sheet closes it.
        setCanceledOnTouchOutside(true);
    }
}
