package com.elrofen.app.blecontrol.view.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.elrofen.app.blecontrol.R;
import com.elrofen.pickerview.dialog.IPickerDialog;
import com.elrofen.pickerview.picker.BasePicker;

/**
 * The app's window for the date pickers: a sheet at the bottom of the screen with cancel and
 * confirm above the picker's columns. Confirm closes it and hands the selection on.
 */
public class PickerDialog implements IPickerDialog {

    private Dialog mDialog;

    @Override
    public void onCreate(final BasePicker picker) {
        mDialog = new Dialog(picker.getContext());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_picker);
        FrameLayout container = mDialog.findViewById(R.id.fl_picker);
        container.addView(picker.getView());
        mDialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> mDialog.dismiss());
        mDialog.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            mDialog.dismiss();
            picker.onConfirm();
        });
        mDialog.setCanceledOnTouchOutside(BasePicker.sDefaultCanceledOnTouchOutside);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void showDialog() {
        mDialog.show();
    }
}
