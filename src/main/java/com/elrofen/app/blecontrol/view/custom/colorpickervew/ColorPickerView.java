package com.elrofen.app.blecontrol.view.custom.colorpickervew;

import android.content.Context;
import android.util.AttributeSet;

import com.elrofen.app.blecontrol.view.custom.ColorPicker;

/**
 * The helmet light pages' colour wheel: the app's ColorPicker (same R.styleable.ColorPicker
 * attributes) under the names those pages use. The listener hears the picked colour when the
 * finger leaves the wheel; getColor() is the colour shown.
 */
public class ColorPickerView extends ColorPicker {

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows color as the current colour and turns the pointer to its hue.
     */
    public void setInitialColor(int color) {
        setColor(color);
    }

    public void setColorListener(OnColorSelectedListener listener) {
        setOnColorSelectedListener(listener);
    }
}
