/*
 * Button callbacks for a dialog with plain confirm and cancel actions.
 */
package com.elrofen.baseapp.view.dialog;

/**
 * 弹窗点击按键回调
 */

public interface OnBaseDialogListener {
    void onConfirm();

    void onCancel();
}
