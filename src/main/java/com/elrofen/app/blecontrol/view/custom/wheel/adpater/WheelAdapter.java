/*
 * Lets a wheel read an item count, items by index, and an item's index.
 */
package com.elrofen.app.blecontrol.view.custom.wheel.adpater;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);

}
