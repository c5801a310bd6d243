/*
 * Callback that receives the index of the item chosen on the wheel.
 */
package com.elrofen.app.blecontrol.view.custom.wheel.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);

}
