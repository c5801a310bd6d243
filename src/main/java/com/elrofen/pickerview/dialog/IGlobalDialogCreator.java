package com.elrofen.pickerview.dialog;

import android.content.Context;

/**
 * Makes the dialog of each picker built after it is set as BasePicker.sDefaultDialogCreator.
 */
public interface IGlobalDialogCreator {

    IPickerDialog create(Context context);
}
