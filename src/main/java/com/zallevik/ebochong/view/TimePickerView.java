/*
 * Feeds a list of Picker entries to the base wheel through an inner adapter that reads the outer
 * data field, so setData replaces the list and rebuilds the adapter. Selection is reported only
 * from the scroll listener added in the constructor, which runs when the base wheel ends a scroll.
 * setSelected goes through setCurrentItem, which ends a scroll in progress, so the listener hears
 * it only if the wheel was mid-scroll at the time.
 */
package com.zallevik.ebochong.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zallevik.ebochong.Bean.Picker;
import com.zallevik.ebochong.view.wheels.WheelScrollListener;
import com.zallevik.ebochong.view.wheels.WheelView;
import com.zallevik.ebochong.view.wheels.adapters.TextWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of Picker entries, each shown as its time and unit. The listener hears the entry the
 * wheel settles on after the user scrolls; setSelected moves the wheel without notifying it.
 */
public class TimePickerView extends WheelView {
    private List<Picker> data = new ArrayList<>();
    private OnSelectListener onSelectListener;

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // With an empty list, currentItem keeps its old value (setViewAdapter clamps only
                // when the count is above 0). This check keeps data.get from throwing.
                if (onSelectListener != null && getCurrentItem() < data.size()) {
                    onSelectListener.onSelect(data.get(getCurrentItem()));
                }
            }
        });
    }

    public void setData(List<Picker> data) {
        // The list is stored as passed, not copied, and PickerAdapter reads this field on every
        // call.
        this.data = data;
        setViewAdapter(new PickerAdapter(getContext()));
    }

    /**
     * Centres the first entry whose time equals time; nothing changes when none does.
     */
    public void setSelected(String time) {
        for (int i = 0; i < data.size(); i++) {
            // Entries with a null time are skipped, so a null argument matches nothing.
            if (data.get(i).getTime() != null && data.get(i).getTime().equals(time)) {
                setCurrentItem(i);
                return;
            }
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onSelect(Picker picker);
    }

    private class PickerAdapter extends TextWheelAdapter {

        PickerAdapter(Context context) {
            super(context, 0, 0, -1, 18, 18);
        }

        @Override
        public int getItemsCount() {
            return data.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return data.get(index).getShowConetnt();
        }
    }
}
