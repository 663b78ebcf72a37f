/*
 * Lets the user pick an hour and a minute from two TimePickerView wheels in a dialog at the bottom
 * of the screen, then reports both Picker values to a PickerSelectListener. The constructor takes
 * the item lists and initial values, starts the selection with Pickers built from the initial
 * strings, and wires each wheel to replace its selected field when it changes. The confirm tap
 * reads those fields at tap time. Confirm does not close the dialog, and callers must call show
 * themselves.
 */
package com.zallevik.ebochong.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.Picker;
import com.zallevik.ebochong.R;

import java.util.ArrayList;
import java.util.List;

public class TimePickerDialog extends Dialog {
    private View contentView;
    private Context context;
    private TextView titleView;
    private TimePickerView hourView;
    private List<Picker> hourItems = new ArrayList<>();
    private TimePickerView minuteView;
    private List<Picker> minuteItems = new ArrayList<>();

    private String title;
    private String initialHour;
    private String initialMinute;
    /**
     * Holds the latest Picker from the hour wheel, or the one built from initialHour and 点 until
     * the wheel reports a choice, so confirming without touching the wheel still gives a value.
     */
    private Picker selectedHour;
    private Picker selectedMinute;
    private PickerSelectListener listener;

    public TimePickerDialog(Context context, int themeResId, List<Picker> hourItems, List<Picker> minuteItems, String initialHour, String initialMinute, String title) {
        super(context, themeResId);
        this.context = context;
        this.hourItems = hourItems;
        this.minuteItems = minuteItems;
        this.initialHour = initialHour;
        this.initialMinute = initialMinute;
        this.selectedHour = new Picker(initialHour, "点");
        this.selectedMinute = new Picker(initialMinute, "分钟");
        this.title = title;
        initView();
    }

    /**
     * Can be set after construction, since the confirm click reads the field when tapped.
     */
    public void setListener(PickerSelectListener listener) {
        this.listener = listener;
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        contentView = mInflater.inflate(R.layout.dialog_time_picker, null);

        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        titleView.setText(title);
        TextView sure = (TextView) contentView.findViewById(R.id.tv_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does not dismiss, so closing after a confirm is up to the listener or the
                // caller.
                if (listener != null) {
                    listener.onSelected(selectedHour, selectedMinute);
                }
            }
        });
        TextView cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        hourView = (TimePickerView) contentView.findViewById(R.id.hour_picker);

        hourView.setOnSelectListener(new TimePickerView.OnSelectListener() {
            @Override
            public void onSelect(Picker picker) {
                selectedHour = picker;
            }
        });
        hourView.setData(hourItems);
        hourView.setSelected(initialHour);

        minuteView = (TimePickerView) contentView.findViewById(R.id.minute_picker);
        minuteView.setOnSelectListener(new TimePickerView.OnSelectListener() {
            @Override
            public void onSelect(Picker picker) {
                selectedMinute = picker;
            }
        });
        minuteView.setData(minuteItems);
        minuteView.setSelected(initialMinute);

        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = this.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // When the context is an Activity, y is the display height in pixels, which moves the
        // window down; with any other context the point stays (0, 0) and y is 0.
        Point point = new Point();
        if (context instanceof Activity) {
            Activity activity = (Activity) this.context;
            activity.getWindowManager().getDefaultDisplay().getSize(point);
        }
        lp.x = 0;
        lp.y = point.y;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(lp);
        // An outside tap closes the dialog without calling the listener, unlike the confirm
        // button.
        setCanceledOnTouchOutside(true);
    }

    /**
     * 时间选择完成的回调
     */
    public interface PickerSelectListener {
        void onSelected(Picker hour, Picker minute);
    }
}
