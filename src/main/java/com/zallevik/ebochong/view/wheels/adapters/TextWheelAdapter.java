package com.zallevik.ebochong.view.wheels.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wheel adapter showing getItemText in a TextView. The row is inflated from itemResource and its
 * text goes into the TextView itemTextResource (or the row itself when that is 0); when the row
 * has no such TextView, a plain centred TextView is used. The item at currentItem gets
 * maxTextSize, the others minTextSize (sp).
 */
public abstract class TextWheelAdapter {
    protected Context context;
    private int itemResource;
    private int itemTextResource;
    private int currentItem;
    private int maxTextSize;
    private int minTextSize;
    private ArrayList<View> itemViews = new ArrayList<>();

    protected TextWheelAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
                               int maxTextSize, int minTextSize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentItem = currentItem;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * The TextViews of every row built so far, for restyling the selected one.
     */
    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    /**
     * Returns the row for index, reusing cachedView when given; null for an index out of range.
     */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView;
        if (view == null && itemResource != 0) {
            view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView textView = view == null ? null : getTextView(view);
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            if (itemTextResource != 0) {
                // so that a reused row finds this TextView again
                textView.setId(itemTextResource);
            }
            view = textView;
        }
        textView.setText(getItemText(index));
        textView.setTextSize(index == currentItem ? maxTextSize : minTextSize);
        if (!itemViews.contains(textView)) {
            itemViews.add(textView);
        }
        return view;
    }

    private TextView getTextView(View view) {
        if (itemTextResource == 0) {
            return view instanceof TextView ? (TextView) view : null;
        }
        View textView = view.findViewById(itemTextResource);
        return textView instanceof TextView ? (TextView) textView : null;
    }
}
