package com.ixberel.wheel;

import android.content.Context;
import android.util.TypedValue;

/**
 * Items of a WheelView from an array, shown as their toString, in the context's 18sp text size.
 */
public class ArrayWheelAdapter<T> {
    private T[] items;
    private float textSize;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics());
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItemText(int index) {
        return items[index].toString();
    }

    public float getTextSize() {
        return textSize;
    }
}
