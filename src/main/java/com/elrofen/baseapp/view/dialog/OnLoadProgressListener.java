/*
 * Callbacks for the download progress dialog's pause, resume, install and cancel actions.
 */
package com.elrofen.baseapp.view.dialog;

public interface OnLoadProgressListener {
    void stopLoad();

    void resumeLoad();

    void install();

    void onCancel();
}
