/*
 * Shows a bottom dialog with day, hour and minute wheels, where the first day can be limited to
 * times from a cut-off hour and minute onward. The constructor stores the lists and finds the
 * start positions. Unless fullRange is set, it also builds hourSubList and minuteSubList as the
 * tails of the hour and minute lists that start at maxHour and maxMinute. onCreate builds a
 * TimeWheelAdapter for each wheel and installs change listeners that keep selectedDay,
 * selectedHour and selectedMinute in step. These listeners swap the hour and minute wheels between
 * the full and the limited lists as the day or hour changes. The set button sends day, zero-padded
 * hour and minute text to the OnTimeSetListener, and whenever the hour is 20 the minute wheel
 * offers only "00".
 */
package com.zallevik.ebochong.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zallevik.ebochong.R;
import com.zallevik.ebochong.view.wheels.WheelChangedListener;
import com.zallevik.ebochong.view.wheels.WheelScrollListener;
import com.zallevik.ebochong.view.wheels.WheelView;
import com.zallevik.ebochong.view.wheels.adapters.TextWheelAdapter;

import java.util.ArrayList;

/*
* Bottom dialog with day, hour and minute wheels
*/
public class TimePickerDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ArrayList<String> dayList = new ArrayList<>();
    private ArrayList<String> hourList = new ArrayList<>();
    /**
     * This is the tail of hourList starting at the entry equal to maxHour, or the whole list when
     * fullRange is true. The first day uses it; it stays empty when no entry matches maxHour.
     */
    private ArrayList<String> hourSubList = new ArrayList<>();
    private ArrayList<String> minuteList = new ArrayList<>();
    /**
     * This is the tail of minuteList starting at the entry whose integer value equals maxMinute,
     * so "00" matches 0. It holds the whole list when fullRange is true.
     */
    private ArrayList<String> minuteSubList = new ArrayList<>();


    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private TimeWheelAdapter dayAdapter;
    private Button setButton;
    private Button cancelButton;
    private OnTimeSetListener listener;
    /**
     * This is the position of currentDay in dayList and places the day wheel. It stays 0 when no
     * day matches.
     */
    private int initialDayIndex = 0;
    /**
     * These are the start positions of the hour and minute wheels. They are recomputed in the
     * constructor, in onCreate and in the listeners each time a wheel's list changes.
     */
    private int hourIndex = 1;
    private int minuteIndex = 1;
    /**
     * This is the current selection, read by onClick. selectedDay holds the day label; hour and
     * minute are integers parsed from the labels with their unit suffix removed.
     */
    private String selectedDay;
    private int selectedHour;
    private int selectedMinute;
    /**
     * Index 0 is the first day, whose times may be limited. Any later index makes onCreate start
     * with the full hour and minute lists on looping wheels.
     */
    private int selectedDayIndex;
    /**
     * This keeps currentHour as passed in. onCreate compares it with maxHour to decide whether the
     * first minute wheel is limited.
     */
    private int initialHour;
    /**
     * When fullRange is false, the first-day limits from maxHour and maxMinute apply.
     */
    private boolean fullRange;
    private int maxHour;


    private TimeWheelAdapter hourAdapter;
    private TimeWheelAdapter minuteAdapter;
    /**
     * These are the text sizes for the selected item and for the other items. They go to each
     * adapter and to highlightSelected.
     */
    private int bigTextSize = 24;
    private int smallTextSize = 14;


    /**
     * dayList must hold at least one entry, because its first item is the default selected day.
     * Hour and minute entries must parse as integers.
     */
    public TimePickerDialog(Context context, ArrayList<String> dayList, ArrayList<String> hourList, ArrayList<String> minuteList,
                            String currentDay, int currentHour, int currentMinute, int maxHour, int maxMinute, boolean fullRange) {
        super(context, R.style.bottom_dialog);

        this.context = context;
        this.dayList = dayList;
        this.hourList = hourList;
        this.minuteList = minuteList;
        this.hourIndex = currentHour;
        this.minuteIndex = currentMinute;
        this.selectedDay = dayList.get(0);
        this.selectedHour = currentHour;
        this.selectedMinute = currentMinute;
        this.initialHour = currentHour;
        this.fullRange = fullRange;
        this.maxHour = maxHour;

        // There is no break, so if currentDay matches several entries (ignoring case) the last
        // match wins.
        int index = 0;
        if (dayList != null) {
            for (String day : dayList) {
                if (day.equalsIgnoreCase(currentDay)) {
                    selectedDay = day;
                    initialDayIndex = index;
                    selectedDayIndex = index;
                }
                index++;
            }
        }

        if (hourList != null) {
            if (hourList.size() > 0) {
                // The offset from the first hour assumes consecutive hours: with hourList starting
                // at "8" and currentHour 10, hourIndex is 2. It is recomputed against hourSubList
                // below when the hours are limited, and again in onCreate.
                hourIndex = currentHour - Integer.valueOf(hourList.get(0));
            }
            if (fullRange) {

                this.hourSubList.addAll(hourList);
            } else {
                // flag turns on at the first item equal to maxHour and stays on, so the sublist is
                // that item and everything after it. For example, hours "0".."23" with maxHour 14
                // give "14".."23". The comparison is by text, so an entry "08" does not match
                // maxHour 8.
                boolean flag = false;
                for (String item : hourList) {
                    if (item.equals(String.valueOf(maxHour))) {
                        flag = true;
                    }
                    if (flag) {
                        this.hourSubList.add(item);
                    }
                }
                if (this.hourSubList.size() > 0) {
                    hourIndex = currentHour - Integer.valueOf(hourSubList.get(0));
                }
            }
        }
        // Looks up currentMinute by integer value. If it is absent, minuteIndex keeps
        // currentMinute until the limited branch below or onCreate resets it.
        if (minuteList != null) {
            for (int i = 0; i < minuteList.size(); i++) {
                if (currentMinute == Integer.valueOf(minuteList.get(i))) {
                    minuteIndex = i;
                    break;
                }
            }
            if (fullRange) {
                this.minuteSubList.addAll(minuteList);
            } else {
                // The minutes follow the same tail rule, compared by integer value:
                // "00","10",...,"50" with maxMinute 30 give "30","40","50". minuteIndex becomes
                // currentMinute's place in that tail, or 0 if it is not there.
                boolean flag = false;
                for (String item : minuteList) {
                    if (maxMinute == Integer.valueOf(item)) {
                        flag = true;
                    }
                    if (flag) {
                        this.minuteSubList.add(item);
                    }
                }
                minuteIndex = 0;
                for (int i = 0; i < minuteSubList.size(); i++) {
                    if (currentMinute == Integer.valueOf(minuteSubList.get(i))) {
                        minuteIndex = i;
                        break;
                    }
                }
            }
        }

    }

    /**
     * Either button closes the dialog; only the set button reports the selection, and only while a
     * listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v == setButton) {
            if (listener != null) {
                String hour;
                // Hours below 10 get a leading zero and minute 0 becomes "00", so hour 9 with
                // minute 30 gives "09" and "30". Other minutes are sent as their plain integer
                // text.
                if (selectedHour < 10) {
                    hour = "0" + selectedHour;
                } else {
                    hour = selectedHour + "";
                }
                String minute;
                if (selectedMinute == 0) {
                    minute = "00";
                } else {
                    minute = selectedMinute + "";
                }
                listener.onTimeSet(selectedDay, hour, minute);
            }
        } else {
            dismiss();
        }
        dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only after setContentView, so all wheel and button setup is done here. The
        // constructor only prepares the lists and indices.
        setContentView(R.layout.dialog_s_temp_timer_set);

        dayWheel = (WheelView) findViewById(R.id.days);
        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.mins);


        setButton = (Button) findViewById(R.id.btn_time_set);
        cancelButton = (Button) findViewById(R.id.btn_time_cancel);
        setButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);


        // The day wheel always uses the full dayList, has no unit suffix and starts on the day the
        // constructor matched.
        dayAdapter = new TimeWheelAdapter(context, dayList, initialDayIndex, bigTextSize, smallTextSize, "");
        dayWheel.setVisibleItems(5);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(initialDayIndex);

        // A later day shows every hour on a looping wheel, starting at selectedHour's position, or
        // at 0 if that hour is absent.
        if (selectedDayIndex > 0) {
            hourWheel.setCyclic(true);
            hourIndex = 0;
            for (int i = 0; i < hourList.size(); i++) {
                if (selectedHour == Integer.valueOf(hourList.get(i))) {
                    hourIndex = i;
                    break;
                }
            }
            hourWheel.setVisibleItems(5);
            hourWheel.setCyclic(true);
            hourWheel.setViewAdapter(hourAdapter);
            hourWheel.setCurrentItem(hourIndex);
            hourAdapter = new TimeWheelAdapter(context, hourList, hourIndex, bigTextSize, smallTextSize, "点");
        } else {
            // The first day shows only hourSubList. If selectedHour is not in it, the wheel starts
            // at the first allowed hour and selectedHour is changed to match, so a current hour of
            // 10 with sublist "14".."23" becomes 14. With an empty sublist, selectedHour stays as
            // passed in.
            hourIndex = 0;
            for (int i = 0; i < hourSubList.size(); i++) {
                if (selectedHour == Integer.valueOf(hourSubList.get(i))) {
                    hourIndex = i;
                    break;
                }
            }
            if (hourSubList.size() > 0) {
                selectedHour = Integer.valueOf(hourSubList.get(hourIndex));
            }
            // Shows at most five rows, and fewer when the sublist is shorter.
            hourWheel.setVisibleItems(hourSubList.size() > 5 ? 5 : hourSubList.size());
            hourWheel.setCyclic(false);
            hourWheel.setViewAdapter(hourAdapter);
            hourWheel.setCurrentItem(hourIndex);
            hourAdapter = new TimeWheelAdapter(context, hourSubList, hourIndex, bigTextSize, smallTextSize, "点");
        }

        // Attaches the adapter built in whichever branch ran and moves the wheel to hourIndex.
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.setCurrentItem(hourIndex);

        // The full minute list is used when the starting hour is already past maxHour or a later
        // day is selected. Otherwise minuteSubList is used and selectedMinute snaps to its entry
        // at minuteIndex, which is the first entry when currentMinute is absent.
        if (initialHour > maxHour || selectedDayIndex > 0) {
            minuteWheel.setCyclic(true);
            minuteIndex = 0;
            for (int i = 0; i < minuteList.size(); i++) {
                if (selectedMinute == Integer.valueOf(minuteList.get(i))) {
                    minuteIndex = i;
                    break;
                }
            }
            minuteAdapter = new TimeWheelAdapter(context, minuteList, minuteIndex, bigTextSize, smallTextSize, "分");
        } else {
            minuteWheel.setCyclic(false);
            minuteIndex = 0;
            for (int i = 0; i < minuteSubList.size(); i++) {
                if (selectedMinute == Integer.valueOf(minuteSubList.get(i))) {
                    minuteIndex = i;
                    selectedMinute = Integer.valueOf(minuteSubList.get(i));
                    break;
                }
            }
            if (minuteSubList.size() > 0) {
                selectedMinute = Integer.valueOf(minuteSubList.get(minuteIndex));
            }
            minuteAdapter = new TimeWheelAdapter(context, minuteSubList, minuteIndex, bigTextSize, smallTextSize, "分");
        }
        minuteWheel.setVisibleItems(5);
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteWheel.setCurrentItem(minuteIndex);

        // Hour and minute wheels loop unless limited to the first day's remaining times
        dayWheel.setCyclic(true);
        // These calls run after the branches above, so they decide the final looping state:
        // fullRange alone makes both wheels loop, even on the first day.
        if (fullRange || selectedDayIndex > 0) {
            hourWheel.setCyclic(true);
            minuteWheel.setCyclic(true);
        } else {
            hourWheel.setCyclic(false);
            minuteWheel.setCyclic(false);
        }

        // Hour 20 overrides any minute list set above: the minute wheel holds the single entry
        // "00" and selectedMinute becomes 0. The same rule is applied again after every day or
        // hour change.
        if (selectedHour == 20){
            ArrayList<String> items = new ArrayList<>();
            items.add("00");
            minuteIndex = 0;
            selectedMinute = 0;
            minuteAdapter = new TimeWheelAdapter(context, items, minuteIndex, bigTextSize, smallTextSize, "分");
            minuteWheel.setVisibleItems(5);
            minuteWheel.setCyclic(false);
            minuteWheel.setViewAdapter(minuteAdapter);
            minuteWheel.setCurrentItem(minuteIndex);
        }
        // Runs on each day change. It reads the new label, highlights it, then rebuilds the hour
        // and minute wheels for that day.
        dayWheel.addChangingListener(new WheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                // Highlighting has to run before the unit suffixes are stripped, because the item
                // views show the text with its suffix. Day labels have no suffix added, so the
                // strip only matters for the hour and minute handlers that share this pattern.
                highlightSelected(currentText, dayAdapter);
                currentText = currentText.replace("点", "").replace("分", "");
                selectedDay = currentText;

                // Only the first entry of dayList counts as the limited day, compared ignoring
                // case as in the constructor.
                if (dayList.get(0).equalsIgnoreCase(selectedDay)) {
                    // This uses the same snapping as onCreate: the current hour is kept if it is
                    // allowed, otherwise the first allowed hour is selected.
                    hourIndex = 0;
                    for (int i = 0; i < hourSubList.size(); i++) {
                        if (selectedHour == Integer.valueOf(hourSubList.get(i))) {
                            hourIndex = i;
                            break;
                        }
                    }
                    if (hourSubList.size() > 0) {
                        selectedHour = Integer.valueOf(hourSubList.get(hourIndex));
                    }
                    hourAdapter = new TimeWheelAdapter(context, hourSubList, hourIndex, bigTextSize, smallTextSize, "点");
                    hourWheel.setVisibleItems(5);
                    hourWheel.setCyclic(false);
                    hourWheel.setViewAdapter(hourAdapter);
                    hourWheel.setCurrentItem(hourIndex);

                    // Minutes are limited only on the first allowed hour of the first day; any
                    // other hour gets every minute on a looping wheel. An empty hourSubList
                    // also gets every minute.
                    if (hourSubList.size() > 0 && hourSubList.get(0).equalsIgnoreCase(selectedHour + "")) {
                        minuteIndex = 0;
                        for (int i = 0; i < minuteSubList.size(); i++) {
                            if (selectedMinute == Integer.valueOf(minuteSubList.get(i))) {
                                minuteIndex = i;
                                selectedMinute = Integer.valueOf(minuteSubList.get(i));
                                break;
                            }
                        }
                        if (minuteSubList.size() > 0) {
                            selectedMinute = Integer.valueOf(minuteSubList.get(minuteIndex));
                        }
                        minuteAdapter = new TimeWheelAdapter(context, minuteSubList, minuteIndex, bigTextSize, smallTextSize, "分");
                        minuteWheel.setVisibleItems(minuteSubList.size());
                        minuteWheel.setCyclic(false);
                        minuteWheel.setViewAdapter(minuteAdapter);
                        minuteWheel.setCurrentItem(minuteIndex);
                    } else {
                        minuteIndex = 0;
                        for (int i = 0; i < minuteList.size(); i++) {
                            if (selectedMinute == Integer.valueOf(minuteList.get(i))) {
                                minuteIndex = i;
                                selectedMinute = Integer.valueOf(minuteList.get(i));
                                break;
                            }
                        }
                        minuteAdapter = new TimeWheelAdapter(context, minuteList, minuteIndex, bigTextSize, smallTextSize, "分");
                        minuteWheel.setVisibleItems(5);
                        minuteWheel.setCyclic(true);
                        minuteWheel.setViewAdapter(minuteAdapter);
                        minuteWheel.setCurrentItem(minuteIndex);
                    }

                } else {
                    // A later day restores the full hour and minute lists on looping wheels. It
                    // keeps the current hour and minute positions when they exist and falls back
                    // to index 0 otherwise.
                    hourIndex = 0;
                    for (int i = 0; i < hourList.size(); i++) {
                        if (selectedHour == Integer.valueOf(hourList.get(i))) {
                            hourIndex = i;
                            break;
                        }
                    }
                    hourAdapter = new TimeWheelAdapter(context, hourList, hourIndex, bigTextSize, smallTextSize, "点");
                    hourWheel.setVisibleItems(5);
                    hourWheel.setCyclic(true);
                    hourWheel.setViewAdapter(hourAdapter);
                    hourWheel.setCurrentItem(hourIndex);

                    minuteIndex = 0;
                    for (int i = 0; i < minuteList.size(); i++) {
                        if (selectedMinute == Integer.valueOf(minuteList.get(i))) {
                            minuteIndex = i;
                            break;
                        }
                    }
                    minuteAdapter = new TimeWheelAdapter(context, minuteList, minuteIndex, bigTextSize, smallTextSize, "分");
                    minuteWheel.setVisibleItems(5);
                    minuteWheel.setCyclic(true);
                    minuteWheel.setViewAdapter(minuteAdapter);
                    minuteWheel.setCurrentItem(minuteIndex);
                }

                if (selectedHour == 20){
                    ArrayList<String> items = new ArrayList<>();
                    items.add("00");
                    minuteIndex = 0;
                    selectedMinute = 0;
                    minuteAdapter = new TimeWheelAdapter(context, items, minuteIndex, bigTextSize, smallTextSize, "分");
                    minuteWheel.setVisibleItems(5);
                    minuteWheel.setCyclic(false);
                    minuteWheel.setViewAdapter(minuteAdapter);
                    minuteWheel.setCurrentItem(minuteIndex);
                }
            }
        });

        dayWheel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Highlights again once scrolling stops, so the item the wheel settles on is shown
                // in the large size.
                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, dayAdapter);
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });

        // Parses the new hour after stripping the suffix, so "14点" gives 14. It then picks the
        // minute list: the limited tail only on the first day at the first allowed hour, and the
        // full looping list otherwise.
        hourWheel.addChangingListener(new WheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) hourAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, hourAdapter);
                currentText = currentText.replace("点", "").replace("分", "");
                selectedHour = Integer.valueOf(currentText).intValue();

                // Both checks compare text: selectedDay against dayList's first entry ignoring
                // case, and selectedHour's decimal text against hourSubList's first entry.
                // hourSubList must be non-empty here for get(0) to succeed.
                if (dayList.get(0).equalsIgnoreCase(selectedDay) && hourSubList.get(0).equalsIgnoreCase(selectedHour + "")) {
                    minuteIndex = 0;
                    for (int i = 0; i < minuteSubList.size(); i++) {
                        if (selectedMinute == Integer.valueOf(minuteSubList.get(i))) {
                            minuteIndex = i;
                            selectedMinute = Integer.valueOf(minuteSubList.get(i));
                            break;
                        }
                    }
                    if (minuteSubList.size() > 0) {
                        selectedMinute = Integer.valueOf(minuteSubList.get(minuteIndex));
                    }
                    minuteAdapter = new TimeWheelAdapter(context, minuteSubList, minuteIndex, bigTextSize, smallTextSize, "分");
                    // The limited minute wheel shows all its entries at once and does not loop.
                    minuteWheel.setVisibleItems(minuteSubList.size());
                    minuteWheel.setCyclic(false);
                    minuteWheel.setViewAdapter(minuteAdapter);
                    minuteWheel.setCurrentItem(minuteIndex);
                } else {
                    minuteIndex = 0;
                    for (int i = 0; i < minuteList.size(); i++) {
                        if (selectedMinute == Integer.valueOf(minuteList.get(i))) {
                            minuteIndex = i;
                            selectedMinute = Integer.valueOf(minuteList.get(i));
                            break;
                        }
                    }
                    minuteAdapter = new TimeWheelAdapter(context, minuteList, minuteIndex, bigTextSize, smallTextSize, "分");
                    minuteWheel.setVisibleItems(5);
                    minuteWheel.setCyclic(true);
                    minuteWheel.setViewAdapter(minuteAdapter);
                    minuteWheel.setCurrentItem(minuteIndex);
                }

                if (selectedHour == 20){
                    ArrayList<String> items = new ArrayList<>();
                    items.add("00");
                    minuteIndex = 0;
                    selectedMinute = 0;
                    minuteAdapter = new TimeWheelAdapter(context, items, minuteIndex, bigTextSize, smallTextSize, "分");
                    minuteWheel.setVisibleItems(5);
                    minuteWheel.setCyclic(false);
                    minuteWheel.setViewAdapter(minuteAdapter);
                    minuteWheel.setCurrentItem(minuteIndex);
                }

            }
        });

        hourWheel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) hourAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, hourAdapter);
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });

        // A minute change only updates selectedMinute; the day and hour wheels are left as they
        // are.
        minuteWheel.addChangingListener(new WheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) minuteAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, minuteAdapter);
                currentText = currentText.replace("点", "").replace("分", "");
                selectedMinute = Integer.valueOf(currentText).intValue();

            }
        });

        minuteWheel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) minuteAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, minuteAdapter);
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });


    }

    /**
     * The listener receives the selection only when the set button is pressed.
     */
    public void setDataTimeListener(OnTimeSetListener listener) {
        this.listener = listener;
    }


    /**
     * Window settings are applied on every show: the dialog is anchored to the bottom, spans the
     * full screen width, wraps its content in height, has its decor padding removed and uses the
     * popup animation style.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        getWindow().setWindowAnimations(R.style.mypopwindow_anim_style);
        getWindow().setAttributes(wl);
    }

    /**
     * Enlarges each view from the adapter's getItemViews whose text equals text exactly, unit
     * suffix included, and shrinks the rest. text must therefore be the suffixed label as returned
     * by getItemText.
     */
    public void highlightSelected(String text, TimeWheelAdapter adapter) {
        ArrayList<View> itemsView = adapter.getItemViews();
        int count = itemsView.size();
        for (int i = 0; i < count; i++) {
            TextView timeTV = (TextView) itemsView.get(i);
            if (text.equals(timeTV.getText().toString())) {
                timeTV.setTextSize(bigTextSize);
            } else {
                timeTV.setTextSize(smallTextSize);
            }
        }
    }

    public interface OnTimeSetListener {
        void onTimeSet(String selectedDay, String selectedHour, String selectedMinute);
    }

    /**
     * This wheel adapter over a list of strings shows each entry with the unit appended and
     * reports the list size as the item count. The text is placed in the tempValue view of the
     * item_birth_year layout.
     */
    private class TimeWheelAdapter extends TextWheelAdapter {
        ArrayList<String> items;
        String unit = "";

        protected TimeWheelAdapter(Context context, ArrayList<String> items, int current, int bigTextSize, int smallTextSize, String unit) {
            super(context, R.layout.item_birth_year, 0, current, bigTextSize, smallTextSize);
            this.items = items;
            this.unit = unit;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // The unit is appended to the raw entry, for example "14" with unit "点" shows "14点".
            // The listeners strip it again before parsing.
            return items.get(index) + unit;
        }
    }
}
