package com.elrofen.app.blecontrol.view.custom.wheel.adpater;

import java.util.List;

/**
 * Wheel items from a list; the wheel shows each item's text (IPickerViewData) or toString().
 * The caller's list is kept, not copied.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> mItems;

    public ArrayWheelAdapter(List<T> items) {
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int index) {
        return mItems.get(index);
    }

    @Override
    public int indexOf(T o) {
        return mItems.indexOf(o);
    }
}
