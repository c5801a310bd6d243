/*
 * Offers a firmware update for the helmet: a tap on the progress bar downloads the firmware file
 * through LoadManager, once storage permission is granted. An OnLoadEvent with code 6 marks the
 * download as complete. The dialog then posts command 102 to the helmet and, half a second later,
 * sends the file over BLE through STBleUpdatePresenter. Upload callbacks update the title and
 * progress, and on success notify FinishEvent and close the dialog after two seconds. The EventBus
 * registration from onCreate and the presenter receiver from initData are both released in onStop.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.HardVersion;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.instruct.HelmetCmdFlag;
import com.elrofen.app.blecontrol.policy.load.LoadManager;
import com.elrofen.app.blecontrol.policy.load.event.OnLoadEvent;
import com.elrofen.app.blecontrol.policy.stble.STBleUpdatePresenter;
import com.elrofen.app.blecontrol.policy.stble.fwUpgradeConsole.UploadOtaFileActionReceiver;
import com.elrofen.app.blecontrol.protocol.packaging.helemet.HelmetPackage;
import com.elrofen.app.blecontrol.view.custom.helmetUpdateProgressbar;
import com.elrofen.baseapp.utils.CheckPermissionUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.dialog.BaseDialog;
import com.elrofen.downloadlib.bean.FileInfo;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 安全帽升级
 */
public class helmetUpdateDialog extends BaseDialog {

    private TextView tvTitle, tvContentVersion;
    private helmetUpdateProgressbar hp_progress;
    private Context mContext;
    private LoadManager loadManager;
    private HardVersion version;
    private ImageView ivClose;
    private STBleUpdatePresenter stPresenter;

    public void setFinishEvent(FinishEvent event) {
        this.event = event;
    }

    /**
     * Optional callback, called once the firmware upload finishes.
     */
    private FinishEvent event;

    public helmetUpdateDialog(Context context, HardVersion verison) {
        super(context);
        mContext = context;
        version = verison;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers only when not yet registered, so recreating the dialog does not subscribe it
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void findView() {
        tvTitle = findViewById(R.id.tv_title);
        tvContentVersion = findViewById(R.id.tv_content_version);
        hp_progress = findViewById(R.id.hp_progress);
        ivClose = findViewById(R.id.iv_close);
    }


    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        tvTitle.setText(mContext.getResources().getString(R.string.helmet_find_hard));
        tvContentVersion.setVisibility(View.VISIBLE);
        tvContentVersion.setText("v" + version.getVersionCode());
        if (stPresenter == null) {
            // The presenter needs an Activity, so the dialog must be created with an Activity
            // context.
            stPresenter = new STBleUpdatePresenter((Activity) mContext,stUploadListener);
            stPresenter.registerUpdateReceiver();
        }
        hp_progress.setOnClickListener(view -> {
            // Without permission it only asks for WRITE_EXTERNAL_STORAGE (request code 1001), and
            // the user has to tap again once it is granted.
            if (!hasWriteOrReadPermission()) {
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
            } else {
                hp_progress.setStatus(helmetUpdateProgressbar.Downstatus.DownLoadFile);
                //点击下载固件
                final FileInfo info = new FileInfo();
                info.url = version.getLoadUrl();
                info.size = version.getSize();
                // Keeps the last URL segment when it ends in ".zip" or ".bin": ".../fw_v2.bin"
                // becomes "fw_v2.bin". Anything else becomes "base.zip" in
                // FileManager.UPGRADE_DIR.
                String[] split = version.getLoadUrl().split("/");
                String fileName = null;
                if (split.length > 0) {
                    String end = split[split.length - 1];
                    if (!StringUtils.isEmpty(end) && (end.endsWith(".zip") || end.endsWith(".bin"))) {
                        fileName = end;
                    }
                }
                if (StringUtils.isEmpty(fileName)) {
                    fileName = "base.zip";
                }
                info.localPath = FileManager.UPGRADE_DIR + fileName;
                LogUtils.i("file_Path", "下载路径:" + info.localPath);
                loadManager.startLoad(info);
            }
        });
        ivClose.setOnClickListener(view -> dismiss());
        // Set here, after the listener is attached. The listener reads loadManager only when
        // tapped, which is after initData has finished.
        if (loadManager == null) {
            loadManager = LoadManager.getInstance();
        }
    }

    protected boolean hasWriteOrReadPermission() {
        return CheckPermissionUtils.hasWriteOrReadPermission(mContext);
    }

    /**
     * Hides the close button so the transfer is not interrupted, and sends command 102 to the
     * helmet before the file. The upload starts 500 ms later. If the upgrade directory does not
     * exist yet, it is created and the upload is not started.
     */
    private void updateBle(String filePath) {
        ivClose.setVisibility(View.GONE);
        EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), 102, new HelmetPackage(102, null, HelmetCmdFlag.getCmdNo())));
        new Handler().postDelayed(() -> {
            File file = new File(FileManager.UPGRADE_DIR);
            if (!file.exists()) {
                file.mkdirs();
                return;
            }
            Uri uri = Uri.fromFile(new File(filePath));
            tvContentVersion.setVisibility(View.GONE);
            stPresenter.startSTBleUpdate(uri,"SH010");
        }, 500);

    }


    @Override
    protected int getResId() {
        return R.layout.dialog_helmet_update;
    }

    private final UploadOtaFileActionReceiver.UploadFinishedListener stUploadListener = new UploadOtaFileActionReceiver.UploadFinishedListener() {
        @Override
        public void onUploadFinished(float elapseTime) {
            Log.i("头盔升级完成",""+elapseTime);
            stPresenter.disConnect();
            tvTitle.setText(mContext.getResources().getString(R.string.helmet_current_new_version));
            ivClose.setVisibility(View.VISIBLE);
            if (event != null) {
                event.updateFinish();
            }
            // Leaves the success title visible for 2000 ms before closing.
            new Handler().postDelayed(() -> dismiss(), 2 * 1000);
        }

        @Override
        public void onUploadProgressStatus(long pos, long size) {
            tvTitle.setText(mContext.getResources().getString(R.string.helmet_no_disconnect));
            // Divides as doubles to avoid integer division. For example, pos 51,200 of 204,800
            // bytes gives 25.0.
            hp_progress.setProgress((float)((pos/ (double) size)*100));
        }

        @Override
        public void onUploadError(String errorText) {
            // On failure the close button comes back so the user can leave the dialog.
            tvTitle.setText(R.string.upgrade_fail);
            ivClose.setVisibility(View.VISIBLE);
        }

    };

    /**
     * Undoes both registrations: the presenter's update receiver and the EventBus subscription.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (stPresenter != null) {
            stPresenter.unregisterUpdateReceiver();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Priority 90 with POSTING delivery runs this on the posting thread before lower-priority
     * subscribers. Cancelling delivery means those subscribers never get the event. Code 6 carries
     * the downloaded FileInfo in obj.
     */
    @Subscribe(priority = 90, threadMode = ThreadMode.POSTING)
    public void onLoadChangeEvent(OnLoadEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        if (event == null) return;
        if (event.code == 6) {
            //下载完成
            updateBle(((FileInfo) event.obj).localPath);
        }
    }

    public interface FinishEvent {
        void updateFinish();
    }


}
