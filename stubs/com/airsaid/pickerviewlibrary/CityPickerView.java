// Stand-in for the picker library's city picker (com.airsaid.pickerviewlibrary.CityPickerView): a
// bottom dialog with province / city / district wheels over a few hard-coded entries; the submit
// button reports the choice to the OnCitySelectListener.
package com.airsaid.pickerviewlibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.airsaid.pickerviewlibrary.listener.OnCitySelectListener;

public class CityPickerView {

    /**
     * This stub offers only these four provinces, each with one or two cities and three or four
     * districts, unlike the library's picker, which covers the full list of Chinese regions. Any
     * province, city or district outside this table can never be selected or reported to the
     * listener.
     */
    private static final String[] PROVINCES = {"北京市", "上海市", "广东省", "浙江省"};

    private static final String[][] CITIES = {
            {"北京市"},
            {"上海市"},
            {"广州市", "深圳市"},
            {"杭州市", "宁波市"}};

    private static final String[][][] AREAS = {
            {{"东城区", "西城区", "朝阳区", "海淀区"}},
            {{"黄浦区", "徐汇区", "浦东新区"}},
            {{"越秀区", "天河区", "番禺区"}, {"福田区", "罗湖区", "南山区"}},
            {{"上城区", "西湖区", "滨江区"}, {"海曙区", "江北区", "鄞州区"}}};

    private final Dialog dialog;

    private final TextView titleView;

    private final TextView cancelView;

    private final TextView submitView;

    private final NumberPicker provincePicker;

    private final NumberPicker cityPicker;

    private final NumberPicker areaPicker;

    private OnCitySelectListener listener;

    public CityPickerView(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());

        cancelView = new TextView(context);
        cancelView.setText("取消");
        cancelView.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        submitView = new TextView(context);
        submitView.setText("确定");
        submitView.setPadding(padding, padding, padding, padding);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.addView(cancelView);
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        topBar.addView(submitView);

        provincePicker = newPicker(context);
        cityPicker = newPicker(context);
        areaPicker = newPicker(context);
        LinearLayout wheels = new LinearLayout(context);
        wheels.addView(provincePicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(cityPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(areaPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(topBar);
        root.addView(wheels);
        dialog.setContentView(root);

        setValues(provincePicker, PROVINCES);
        setValues(cityPicker, CITIES[0]);
        setValues(areaPicker, AREAS[0][0]);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setValues(cityPicker, CITIES[newVal]);
                setValues(areaPicker, AREAS[newVal][0]);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setValues(areaPicker, AREAS[provincePicker.getValue()][newVal]);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = provincePicker.getValue();
                int c = cityPicker.getValue();
                String province = PROVINCES[p];
                String city = CITIES[p][c];
                String area = AREAS[p][c][areaPicker.getValue()];
                dialog.dismiss();
                if (listener != null) {
                    listener.onCitySelect(province + city + area);
                    listener.onCitySelect(province, city, area);
                }
            }
        });
    }

    private static NumberPicker newPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    private static void setValues(NumberPicker picker, String[] values) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(0);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCancelTextColor(int color) {
        cancelView.setTextColor(color);
    }

    public void setSubmitText(String text) {
        submitView.setText(text);
    }

    public void setSubmitTextColor(int color) {
        submitView.setTextColor(color);
    }

    public void setOnCitySelectListener(OnCitySelectListener listener) {
        this.listener = listener;
    }

    /**
     * 显示在屏幕底部
     */
    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
