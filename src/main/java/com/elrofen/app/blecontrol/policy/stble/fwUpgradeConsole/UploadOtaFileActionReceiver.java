/*
 * Dispatches on the intent's action. Status broadcasts pass the written and total byte counts
 * straight on. Finished and error broadcasts first clear isUpgrading and then call the listener.
 * Any other action is ignored, so the receiver only needs the filter from getServiceActionFilter.
 */
package com.elrofen.app.blecontrol.policy.stble.fwUpgradeConsole;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrofen.app.blecontrol.policy.stble.FwUpgradeService;

/**
 * Turns FwUpgradeService's local broadcasts into listener calls. isUpgrading is set by the caller
 * when it starts a connection for an upload and cleared here when the upload ends.
 */
public class UploadOtaFileActionReceiver extends BroadcastReceiver {

    public interface UploadFinishedListener {
        void onUploadFinished(float elapseTime);

        void onUploadProgressStatus(long pos, long size);

        void onUploadError(String errorText);
    }

    public boolean isUpgrading = false;
    private final UploadFinishedListener listener;

    public UploadOtaFileActionReceiver(UploadFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (FwUpgradeService.ACTION_UPLOAD_STATUS.equals(action)) {
            // Missing extras are read as 0.
            listener.onUploadProgressStatus(intent.getLongExtra(FwUpgradeService.EXTRA_POS, 0),
                    intent.getLongExtra(FwUpgradeService.EXTRA_SIZE, 0));
        } else if (FwUpgradeService.ACTION_UPLOAD_FINISHED.equals(action)) {
            // Cleared before the listener runs, so a listener that starts another upload can set
            // it again.
            isUpgrading = false;
            listener.onUploadFinished(intent.getFloatExtra(FwUpgradeService.EXTRA_TIME, 0));
        } else if (FwUpgradeService.ACTION_UPLOAD_ERROR.equals(action)) {
            isUpgrading = false;
            listener.onUploadError(intent.getStringExtra(FwUpgradeService.EXTRA_ERROR));
        }
    }
}
