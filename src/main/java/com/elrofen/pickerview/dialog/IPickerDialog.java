package com.elrofen.pickerview.dialog;

import com.elrofen.pickerview.picker.BasePicker;

/**
 * The window a picker is shown in. Its confirm action calls BasePicker.onConfirm.
 */
public interface IPickerDialog {

    /**
     * Called once when the picker is built; the dialog takes picker.getView() as its content.
     */
    void onCreate(BasePicker picker);

    void showDialog();
}
