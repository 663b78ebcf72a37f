/*
 * Shows a rental notice with a title and a list of bullet rows built from one string whose items
 * are separated by '|' characters. onCreate builds the layout and the rows from the title and
 * notice text given to the constructor, so they appear when the dialog is first shown. Taps on the
 * OK button and on the select icon go to onClick, which reports them to the
 * OnNoticeActionListener; the select icon also toggles an agreement flag and swaps its image. The
 * dialog never dismisses itself, so the listener has to close it.
 */
package com.zallevik.ebochong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.DensityUtil;

/**
 * 租借，通知用户须知
 */
public class RentNoticeDialog extends Dialog implements View.OnClickListener {
    private OnNoticeActionListener listener;
    private String title;
    private String notices;
    private Context context;
    /**
     * Starts false and is toggled only while a listener is set; without a listener, tapping the
     * icon changes neither the flag nor the image.
     */
    private boolean selected = false;
    private TextView titleView;
    private LinearLayout contentLayout;
    private ImageView selectIcon;

    public RentNoticeDialog(Context context, String title, String notices) {
        super(context, R.style.ShareDialog);
        this.title = title;
        this.context = context;
        this.notices = notices;

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            if (listener != null) {
                listener.onConfirm();

            }
        } else if (v.getId() == R.id.iv_select) {
            if (listener!=null){
                selected=!selected;
                listener.onSelectChanged(selected);
                if (selected){
                    selectIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.tanchuang_kuang));
                }else {
                    selectIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.tanchuang_kuang_pel));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notice_rent);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.iv_select).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_notice_title);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        selectIcon = (ImageView) findViewById(R.id.iv_select);
        titleView.setText(title);
        // The bar is escaped because split takes a regex and a bare | means alternation. "A|B|C"
        // gives three rows, and trailing empty items are dropped, so "A|B|" gives two. The notices
        // text must be non-null.
        String[] splits = notices.split("\\|");
        for (int i = 0; i < splits.length; i++) {
            LinearLayout itemLayout = new LinearLayout(context);
            // These params are replaced when the row is added to contentLayout with its own params
            // at the end of the loop.
            itemLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView point = new ImageView(context);
            point.setImageResource(R.drawable.fapiao_yuandian);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 7dp top margin lines the dot up with the first text line, and a 5dp right margin
            // separates it from the text.
            layoutParams.setMargins(0, DensityUtil.dip2px(context, 7), DensityUtil.dip2px(context, 5), 0);
            itemLayout.addView(point, layoutParams);

            TextView content = new TextView(context);
            content.setText(splits[i]);
            content.setTextColor(context.getResources().getColor(R.color.text_666666));
            itemLayout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These are raw pixels, 10 above and below each row, not dp values converted by
            // DensityUtil.
            layoutParams.setMargins(0,10,0,10);
            contentLayout.addView(itemLayout, layoutParams);
        }
    }

    public interface OnNoticeActionListener {
        void onConfirm();
        void onSelectChanged(boolean select);
    }

    public void setOnBtnListener(OnNoticeActionListener listener) {
        this.listener = listener;
    }
}
