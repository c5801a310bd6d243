package com.elrofen.pickerview.picker;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.elrofen.pickerview.dialog.IGlobalDialogCreator;
import com.elrofen.pickerview.dialog.IPickerDialog;
import com.elrofen.pickerview.widget.PickerView;

/**
 * A row of PickerView columns shown in a dialog. The static defaults are read when a picker is
 * built; sDefaultDialogCreator must be set by then.
 */
public abstract class BasePicker {

    // padding around the row of columns, in pixels
    public static Rect sDefaultPaddingRect = new Rect();
    public static boolean sDefaultCanceledOnTouchOutside = true;
    public static IGlobalDialogCreator sDefaultDialogCreator;

    /**
     * Sees each column before it is added, e.g. to change its visible rows. The column's tag
     * already tells which one it is.
     */
    public interface Interceptor {
        void intercept(PickerView view, LinearLayout.LayoutParams params);
    }

    private final Context mContext;
    private final LinearLayout mRootLayout;
    private Interceptor mInterceptor;
    private IPickerDialog mDialog;

    protected BasePicker(Context context) {
        mContext = context;
        mRootLayout = new LinearLayout(context);
        mRootLayout.setOrientation(LinearLayout.HORIZONTAL);
        Rect padding = sDefaultPaddingRect;
        mRootLayout.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    protected void setInterceptor(Interceptor interceptor) {
        mInterceptor = interceptor;
    }

    /**
     * Adds a column of equal width, tagged with tag.
     */
    protected PickerView createPickerView(Object tag) {
        PickerView pickerView = new PickerView(mContext);
        pickerView.setTag(tag);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        if (mInterceptor != null) mInterceptor.intercept(pickerView, params);
        mRootLayout.addView(pickerView, params);
        return pickerView;
    }

    /**
     * Makes the dialog once the columns are in place.
     */
    protected void initDialog() {
        mDialog = sDefaultDialogCreator.create(mContext);
        mDialog.onCreate(this);
    }

    public Context getContext() {
        return mContext;
    }

    public View getView() {
        return mRootLayout;
    }

    public void setPickerBackgroundColor(int color) {
        mRootLayout.setBackgroundColor(color);
    }

    public void show() {
        mDialog.showDialog();
    }

    /**
     * The dialog's confirm action: hands the selection to the picker's listener.
     */
    public abstract void onConfirm();
}
