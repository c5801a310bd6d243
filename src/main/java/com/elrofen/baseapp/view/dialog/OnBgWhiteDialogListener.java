/*
 * Confirm and cancel callbacks that also receive the dialog's "do not remind" checkbox state.
 */
package com.elrofen.baseapp.view.dialog;

/**
 * 弹窗点击按键回调
 */

public interface OnBgWhiteDialogListener {
    void onConfirm(boolean checkNoTip);

    void onCancel(boolean checkNoTip);
}
