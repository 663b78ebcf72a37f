/*
 * Shows a drop-down with three rows, an "all" row and two specific rows, for one of two filters
 * picked by the index passed to show: 1 for charge type, 2 for user type. show stores the mode and
 * a caller-owned String array of "1"/"0" flags. It works out the selected row from that array,
 * highlights it and drops the popup below a view. Each row tap rewrites that mode's two flags in
 * the same array, updates the highlight and reports the array and a label to the
 * SiteSelectListener. The popup stays open until close is called.
 */
package com.zallevik.ebochong.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevik.ebochong.R;

public class SiteSelectPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View contentView;
    private View anchor;

    private RelativeLayout allLayout;
    private RelativeLayout item1Layout;
    private RelativeLayout item2Layout;

    private TextView allText;
    private TextView item1Text;
    private TextView item2Text;

    /**
     * Parallel arrays: position i of tabIds and iconIds holds the text and check icon of row i,
     * and i matches chargeTypeIndex and userTypeIndex.
     */
    private int[] tabIds = {R.id.tv_all, R.id.tv_item1, R.id.tv_item2};
    private int[] iconIds = {R.id.iv_all, R.id.iv_item1, R.id.iv_item2};

    private SiteSelectListener listener = null;
    private int mode;
    /**
     * The caller's array, written in place. Mode 1 uses indices 2 and 3 and mode 2 uses 4 and 5,
     * so it needs at least six elements.
     */
    private String[] selections;
    private String selectedLabel;
    private int chargeTypeIndex = 0;
    private int userTypeIndex = 0;

    public SiteSelectPopup(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_charge_site_select, null);
        allLayout = (RelativeLayout) contentView.findViewById(R.id.rl_all);
        item1Layout = (RelativeLayout) contentView.findViewById(R.id.rl_item1);
        item2Layout = (RelativeLayout) contentView.findViewById(R.id.rl_item2);
        allText = (TextView) contentView.findViewById(R.id.tv_all);
        item1Text = (TextView) contentView.findViewById(R.id.tv_item1);
        item2Text = (TextView) contentView.findViewById(R.id.tv_item2);
        ImageView iconAll = (ImageView) contentView.findViewById(R.id.iv_all);
        ImageView iconItem1 = (ImageView) contentView.findViewById(R.id.iv_item1);
        ImageView iconItem2 = (ImageView) contentView.findViewById(R.id.iv_item2);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Gives the selected row's text main_color and shows its icon, and turns the other rows grey
     * and hides their icons. A mode other than 1 or 2 leaves the rows unchanged.
     */
    private void refreshTabs() {
        if (mode == 1) {
            for (int i = 0; i < tabIds.length; i++) {
                TextView typeText = (TextView) contentView.findViewById(tabIds[i]);
                ImageView typeIcon = (ImageView) contentView.findViewById(iconIds[i]);
                if (i == chargeTypeIndex) {
                    //设置选中样式
                    typeText.setTextColor(ContextCompat.getColor(context,R.color.main_color));
                    typeIcon.setVisibility(View.VISIBLE);
                } else {
                    typeText.setTextColor(ContextCompat.getColor(context,R.color.gay_666666));
                    //设置不选中样式
                    typeIcon.setVisibility(View.GONE);
                }
            }
        } else if (mode == 2) {
            for (int i = 0; i < tabIds.length; i++) {
                TextView typeText = (TextView) contentView.findViewById(tabIds[i]);
                ImageView typeIcon = (ImageView) contentView.findViewById(iconIds[i]);
                if (i == userTypeIndex) {
                    //设置选中样式
                    typeText.setTextColor(ContextCompat.getColor(context,R.color.main_color));
                    typeIcon.setVisibility(View.VISIBLE);
                } else {
                    typeText.setTextColor(ContextCompat.getColor(context,R.color.gay_666666));
                    //设置不选中样式
                    typeIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setListener(SiteSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Rows map to flags as follows: all sets both flags to "1", item1 sets the first to "1"
        // and the second to "0", and item2 does the reverse. For example, tapping item2 in mode 2
        // leaves selections[4] = "0" and selections[5] = "1" with the label 私人.
        switch (view.getId()) {
            case R.id.rl_all:
                if (mode == 1) {
                    chargeTypeIndex = 0;
                    selectedLabel = "充电类型";
                    selections[2] = "1";
                    selections[3] = "1";
                } else if (mode == 2) {
                    userTypeIndex = 0;
                    selectedLabel = "所有人";
                    selections[4] = "1";
                    selections[5] = "1";
                }
                refreshTabs();
                break;
            case R.id.rl_item1:
                if (mode == 1) {
                    chargeTypeIndex = 1;
                    selectedLabel = "快充";
                    selections[2] = "1";
                    selections[3] = "0";
                } else if (mode == 2) {
                    userTypeIndex = 1;
                    selectedLabel = "公共";
                    selections[4] = "1";
                    selections[5] = "0";
                }
                refreshTabs();
                break;
            case R.id.rl_item2:
                if (mode == 1) {
                    chargeTypeIndex = 2;
                    selectedLabel = "慢充";
                    selections[3] = "1";
                    selections[2] = "0";
                } else if (mode == 2) {
                    userTypeIndex = 2;
                    selectedLabel = "私人";
                    selections[5] = "1";
                    selections[4] = "0";
                }
                refreshTabs();
                break;
        }
        // Reports after each row tap with the same array the caller passed to show, so the
        // caller's array already holds the updated flags.
        if (listener != null) listener.onSelected(selections, selectedLabel);
    }

    /**
     * Row click listeners are attached here and not in the constructor, so a tap reaches onClick
     * only after show has set mode and selections.
     */
    public void show(View view, int index, String allText, String item1Text, String item2Text, String[] selections) {
        this.mode = index;
        this.selections = selections;
        setTouchable(true);
        setBackgroundDrawable(null);
        setOutsideTouchable(true);
        this.allText.setText(allText);
        this.item1Text.setText(item1Text);
        this.item2Text.setText(item2Text);
        // Reverses the tap mapping: both flags "1" selects row 0, only the first selects row 1,
        // only the second selects row 2. If both are "0", the index keeps its previous value,
        // which is 0 on first use. For example, selections[2] = "0" and selections[3] = "1" give
        // chargeTypeIndex 2.
        if (index == 1) {
            if (TextUtils.equals("1", selections[2]) && TextUtils.equals("1", selections[3])) {
                chargeTypeIndex = 0;
            } else if (TextUtils.equals("1", selections[2])) {
                chargeTypeIndex = 1;
            } else if (TextUtils.equals("1", selections[3])) {
                chargeTypeIndex = 2;
            }
        } else if (index == 2) {
            if (TextUtils.equals("1", selections[4]) && TextUtils.equals("1", selections[5])) {
                userTypeIndex = 0;
            } else if (TextUtils.equals("1", selections[4])) {
                userTypeIndex = 1;
            } else if (TextUtils.equals("1", selections[5])) {
                userTypeIndex = 2;
            }
        }
        refreshTabs();
        allLayout.setOnClickListener(this);
        item1Layout.setOnClickListener(this);
        item2Layout.setOnClickListener(this);
        // The anchor given to the constructor is made visible before the popup shows, and nothing
        // in this class hides it again.
        anchor.setVisibility(View.VISIBLE);
        showAsDropDown(view);
    }

    public void close() {
        if (isShowing()) dismiss();
    }

    public interface SiteSelectListener {
        void onSelected(String[] selections, String label);
    }
}
