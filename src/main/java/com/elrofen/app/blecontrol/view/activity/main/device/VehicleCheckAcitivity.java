/*
 * Runs a timed vehicle self-check. A check video plays in a SurfaceView while a repeating timer
 * walks through three groups of items, grades each item from fault-code bits in the current car's
 * report, then shows a score and hands it to the presenter. Once write permission is granted, the
 * presenter resolves the video path and the last record. A found record skips straight to the
 * result screen; otherwise surface creation builds the MediaPlayer, whose onPrepared starts the
 * timer. The timer callback, retry, pause-and-resume and surface teardown all share mCurrentItem,
 * listPostion, checkedItemNumber, errList and the group lists copied into itemList.
 */
package com.elrofen.app.blecontrol.view.activity.main.device;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.VideoFile;
import com.elrofen.app.blecontrol.bean.backbean.CheckMessageID;
import com.elrofen.app.blecontrol.bean.backbean.CheckRecordList;
import com.elrofen.app.blecontrol.bean.device.VechiceCheckGroupBean;
import com.elrofen.app.blecontrol.mvp.contract.activity.VechiceCheckContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.VechiceCheckPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.TimerUtil;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.adapter.VechiceleCheckingAdapter;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.QuitConfimDialog;
import com.elrofen.baseapp.utils.ByteUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Serves as the contract's view: presenter callbacks (video path, last record, score items,
 * disconnect) decide whether the checking layout or the result layout is shown.
 */
public class VehicleCheckAcitivity extends BaseMvpActivity<VechiceCheckPresenter,VechiceCheckContract.View>
implements VechiceCheckContract.View {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.sv_video_player)
    SurfaceView svVideoPlayer;
    @BindView(R.id.cl_checking)
    ConstraintLayout clChecking;
    @BindView(R.id.tv_check_group)
    TextView tvCheckGroup;
    @BindView(R.id.rcy_check_item)
    RecyclerView reyCheckItem;
    @BindView(R.id.tv_stop_check)
    TextView tvStopCheck;
    @BindView(R.id.cl_check_result)
    ConstraintLayout clCheckResult;
    @BindView(R.id.iv_car_type)
    android.widget.ImageView ivCarType;
    @BindView(R.id.tv_check_reult)
    TextView tvCheckResult;
    @BindView(R.id.tv_tip_content)
    TextView tvTipContent;
    @BindView(R.id.tv_result_grade)
    TextView tvResultGrade;
    @BindView(R.id.cl_check)
    ConstraintLayout clCheck;
    /**
     * Draws itemList, so it shows only the group being checked; each switch of group refills
     * itemList and calls notifyDataSetChanged.
     */
    private VechiceleCheckingAdapter adapter;
    /**
     * Set true by stopChecking and false by startChecking; back() closes the screen directly only
     * when it is true, otherwise it goes through the stop confirmation.
     */
    private boolean isFinishCheck = false;
    /**
     * Check time passed to the report screen, formatted "yyyy-MM-dd HH:mm"; stopChecking stamps it
     * with the current time, and a shown stored record then overwrites it with the record's own
     * time.
     */
    private String mCurrentStopTime = "";
    /**
     * Adapter data, always holding the items of one group added from powerList, batteryList or
     * eleList; addAll adds the same item objects, so a status set on a group list's item is what
     * the adapter draws.
     */
    private List<VechiceCheckGroupBean> itemList = new ArrayList();
    private List<VechiceCheckGroupBean> powerList = new ArrayList();
    private List<VechiceCheckGroupBean> batteryList = new ArrayList();
    private List<VechiceCheckGroupBean> eleList = new ArrayList<>();
    /**
     * Check numbers of items graded abnormal by itemCheckResult; each costs 5 points, so 3 entries
     * give 100 - 15 = 85. Only initData clears it.
     */
    private List<Integer> errList = new ArrayList<>();
    @BindView(R.id.tv_look_report)
    TextView tvLookReport;
    @BindView(R.id.tv_retry_check)
    TextView tvRetryCheck;
    private Dialog loadDialog;
    //当前检测项目
    private int mCurrentItem = 0;
    //当前检测分组
    private int listPostion = 0;
    //是否暂停 true为暂停
    private boolean isStop = false;
    //当前视频位置
    private int postion = 0;
    //已检测项目数量
    private int checkedItemNumber = 0;
    //结束检测时赋值
    private int score = 0;
    /**
     * Created in surfaceCreated and released and nulled in surfaceDestroyed or stopPlayer;
     * player(), stopCheck and getScoreListSuccessful test it for null before use.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Non-null means SurfaceHolderCallBack is registered for the current surface; surfaceDestroyed
     * nulls it so initSurfaceHolder can register again, and retryCheck uses it to choose between
     * resuming and rebuilding.
     */
    private SurfaceHolder mHolder;
    /**
     * Local video path delivered by getVideoPath and read when surfaceCreated builds the player.
     */
    private String filePath;
    /**
     * Latest quit-confirm dialog; surfaceCreated dismisses it, if set, before building a new
     * player.
     */
    private QuitConfimDialog dialog;

    @Override
    protected VechiceCheckPresenter creatPresenter() {
        return new VechiceCheckPresenter(this);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_vehicele_check_layout;
    }

    @Override
    protected void findView() {
        // Binds the @BindView fields and @OnClick handlers; the view fields stay null until this
        // runs.
        ButterKnife.bind(this);
    }


    /**
     * Rebuilds the three group lists from string arrays, each item starting with status 0 and a
     * check number that itemCheckResult switches on. Power items get 0, 1, 2…, battery items 8,
     * 9…, and control items 16, 17…, so the numbers stay distinct only while the power and battery
     * arrays hold at most eight items each. It ends with itemList showing the power group.
     */
    @Override
    protected void initData() {
        //初始化数据
        errList.clear();
        // Fresh list instances each time, so the group lists are replaced while itemList is kept
        // and refilled below.
        powerList = new ArrayList<>();
        //动力系统数据
        List<String> power = Arrays.asList(getResources().getStringArray(R.array.check_power));

        for (int i = 0; i < power.size(); i++) {
            powerList.add(new VechiceCheckGroupBean(power.get(i), 0, i));
        }
        batteryList = new ArrayList<>();
        //电池系统数据
        List<String> battery = Arrays.asList(getResources().getStringArray(R.array.check_battery));

        for (int i = 0; i < battery.size(); i++) {
            batteryList.add(new VechiceCheckGroupBean(battery.get(i), 0, i + 8));
        }
        //电控系统
        eleList = new ArrayList<>();
        List<String> elect = Arrays.asList(getResources().getStringArray(R.array.check_system));

        for (int i = 0; i < elect.size(); i++) {
            eleList.add(new VechiceCheckGroupBean(elect.get(i), 0, i + 16));
        }
        // itemList is cleared and refilled rather than reassigned, keeping the very instance
        // passed to the adapter in initView.
        itemList.clear();
        itemList.addAll(powerList);

    }

    @Override
    protected void initView() {
        adapter = new VechiceleCheckingAdapter(R.layout.layout_item_checking, itemList, false, false);
        reyCheckItem.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        reyCheckItem.setAdapter(adapter);
        // Marks the first power item as being checked (status 1) and counts it, so
        // checkedItemNumber is 1 before the first timer tick.
        powerList.get(mCurrentItem).setCheckStatus(1);
        checkedItemNumber++;
        adapter.notifyItemChanged(mCurrentItem);
        tvCheckGroup.setText(getResources().getString(R.string.power_system));
        StatusBarUtil.setTranslucentStatus(this);
        // Without write permission the video lookup waits for onRequestPermissionsResult with
        // request code 1001; nothing plays and no timer runs until getVideoPath is called.
        if (hasWriteOrReadPermission()) {
            //获取视频资源
            getPresenter().getCheckVideoUrl(DeviceNameConversionUtils.showNameToVideo(OkDeviceManagerUtils.getInstance().getCurrentCarObject().type));
        } else {
            //获取读写权限
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the 1001 request from initView is handled; a denial shows a toast and leaves the
        // screen open with no video and no check running.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //获取视频资源
                getPresenter().getCheckVideoUrl(DeviceNameConversionUtils.showNameToVideo(OkDeviceManagerUtils.getInstance().getCurrentCarObject().type));
            } else {
                //提示缺少权限
                ToastUtils.showToastView(this, getString(R.string.permission_write));
            }
        }
    }

    /**
     * No local video exists, so the VideoFile is handed to the presenter's network fetch.
     */
    @Override
    public void getVideoFileByNet(VideoFile videoFile) {
        //文件资源不存在，需要从网络下载
        getPresenter().getCheckVideoNetUrl(videoFile);
    }

    /**
     * The path is stored before asking for the last record, because that request's failure branch
     * registers the surface whose creation reads filePath.
     */
    @Override
    public void getVideoPath(String path) {
        hideDialog();
        filePath = path;
        //获取最近一次检测记录,并判断是否需要播放视频
        getPresenter().getLastRecourdMessage(VehicleCheckAcitivity.this);
    }

    /**
     * The loading dialog closes and only a toast is shown; no check is started.
     */
    @Override
    public void getVideoPathFail() {
        hideDialog();
        ToastUtils.showToastView(this, getString(R.string.init_resour_failed));
    }

    /**
     * Shows a stored result instead of running a check. stopChecking runs first, with upload off,
     * and stamps mCurrentStopTime with the current time. The lines after it overwrite that stamp
     * with the record's dateline, cut from seconds to minutes.
     */
    @Override
    public void getLastRecordMessageSussessful(CheckRecordList.RecordsBean bean) {
        //直接显示上一次检测结果
        //获取分数
        stopChecking(Integer.valueOf(bean.getScore()), false);
        // Integer.valueOf throws NumberFormatException if the record's score is not a plain
        // integer; the same holds in getScoreListSuccessful.
        score = Integer.valueOf(bean.getScore());
        //获取检测时间
        long stringToDate = TimerUtil.getStringToDate(bean.getDateline(), "yyyy-MM-dd HH:mm:ss");
        Date d = new Date(stringToDate);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mCurrentStopTime = sf.format(d);
        //获取检测项目结果
        getPresenter().getScoreInformation(this, bean.getId());
    }

    /**
     * No previous record: the checking layout is shown and the surface callback registered;
     * playback and the timer begin only once the surface exists.
     */
    @Override
    public void getLastRecoudMessageFail() {
        //获取上一次检测结果失败，播放
        visible(clChecking);
        //初始化surfaceholder
        initSurfaceHolder();

    }

    /**
     * Adds the callback at most once per surface; mHolder being set means one is already attached.
     */
    private void initSurfaceHolder() {
        if (mHolder == null) {
            mHolder = svVideoPlayer.getHolder();
            mHolder.addCallback(new SurfaceHolderCallBack());
        }
    }

    /**
     * Rewinds the player and turns off looping so a later retry plays from the start. It then
     * shows the result screen and loads the per-item results, as getLastRecordMessageSussessful
     * does.
     */
    @Override
    public void getScoreListSuccessful(CheckRecordList.RecordsBean bean) {
        if (mediaPlayer != null) {
            //回到视频开头
            mediaPlayer.seekTo(0);
            mediaPlayer.setLooping(false);
        }
        //展示结果界面并 获取检测项目
        stopChecking(Integer.valueOf(bean.getScore()), false);
        score = Integer.valueOf(bean.getScore());
        long stringToDate = TimerUtil.getStringToDate(bean.getDateline(), "yyyy-MM-dd HH:mm:ss");
        Date d = new Date(stringToDate);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mCurrentStopTime = sf.format(d);
        //获取检测项目
        getPresenter().getScoreInformation(this, bean.getId());

    }

    /**
     * Any failure to load item results closes the screen; code 0 closes silently, any other code
     * also shows a no-network toast.
     */
    @Override
    public void getScoreInformationFail(int code) {
        //如果都请求失败了，就关闭页面
        if (code != 0) {
            ToastUtils.showToastView(this, getString(R.string.check_no_net));
        }
        finish();

    }


    //处理检测结果
    @Override
    public void getScoreInformation(List<CheckMessageID.CarCheckInfoBean> list) {
        //按分组填充检测结果
        powerList.clear();
        // Replaces the three group lists with the server's items, grouped by id "1" power, "2"
        // battery and "3" control; any other id is skipped. Result "0" becomes status 5, "1"
        // status 3, "2" status 4, and anything else status 0. The third argument is the result
        // minus one, so "2" gives status 4 and value 1. A non-numeric result throws at
        // Integer.valueOf, and itemList and the adapter are left unchanged here.
        batteryList.clear();
        eleList.clear();
        for (int k = 0; k < list.size(); k++) {
            //1:动力系统 2:电池系统 3:电控系统
            switch (list.get(k).getId()) {
                case "1":
                    for (int i = 0; i < list.get(k).getResult().size(); i++) {
                        int reslt = 0;
                        switch (list.get(k).getResult().get(i).getResult()) {
                            case "0":
                                reslt = 5;
                                break;
                            case "1":
                                reslt = 3;
                                break;
                            case "2":
                                reslt = 4;
                                break;
                        }
                        powerList.add(new VechiceCheckGroupBean(list.get(k).getResult().get(i).getName(), reslt, Integer.valueOf(list.get(k).getResult().get(i).getResult()) - 1));
                    }
                    break;
                case "2":
                    for (int i = 0; i < list.get(k).getResult().size(); i++) {
                        int reslt = 0;
                        switch (list.get(k).getResult().get(i).getResult()) {
                            case "0":
                                reslt = 5;
                                break;
                            case "1":
                                reslt = 3;
                                break;
                            case "2":
                                reslt = 4;
                                break;
                        }
                        batteryList.add(new VechiceCheckGroupBean(list.get(k).getResult().get(i).getName(), reslt, Integer.valueOf(list.get(k).getResult().get(i).getResult()) - 1));
                    }
                    break;
                case "3":
                    for (int i = 0; i < list.get(k).getResult().size(); i++) {
                        int reslt = 0;
                        switch (list.get(k).getResult().get(i).getResult()) {
                            case "0":
                                reslt = 5;
                                break;
                            case "1":
                                reslt = 3;
                                break;
                            case "2":
                                reslt = 4;
                                break;
                        }
                        eleList.add(new VechiceCheckGroupBean(list.get(k).getResult().get(i).getName(), reslt, Integer.valueOf(list.get(k).getResult().get(i).getResult()) - 1));
                    }
                    break;
            }
        }
    }

    //根据故障码判断检测项目结果，3为异常，2为正常
    private int itemCheckResult(int postion) {
        // Grades one item by its check number: returns 3 and appends the number to errList when
        // its fault bits are set, else 2. With no report info or an empty error code string, every
        // item gets 2. Each case passes one errCodes entry through ByteUtils.intToUnitByte and
        // tests chosen bit positions with getBitByByte. For example, number 3 is abnormal when bit
        // 4 or 5 of errCodes[0] is 1.
        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info != null &&
                !OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.getErrCodeString().equals("")) {
            switch (postion) {
                case 0://主控异常
                    if (ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[4])), 4) == 1 ||
                            ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[4])), 5) == 1 ||
                            ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[4])), 6) == 1 ||
                            ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[4])), 7) == 1) {
                        errList.add(postion);
                        return 3;
                    }
                    return 2;
                case 1:
                    if (ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[4])), 0) == 1 ||
                            ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[4])), 1) == 1 ||
                            ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[4])), 2) == 1 ||
                            ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[4])), 3) == 1) {
                        errList.add(postion);
                        return 3;
                    }
                    return 2;
                case 2:
                    if (ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[1])), 3) == 1 ||
                            ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[1])), 4) == 1) {
                        errList.add(postion);
                        return 3;
                    }
                    return 2;
                case 3:
                    if (ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[0])), 4) == 1 ||
                            ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[0])), 5) == 1) {
                        errList.add(postion);
                        return 3;
                    }
                    return 2;
                case 4:
                    if (ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[0])), 6) == 1) {
                        errList.add(postion);
                        return 3;
                    }
                    return 2;
                case 5:
                    if (ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[1])), 1) == 1) {
                        errList.add(postion);
                        return 3;
                    }
                    return 2;
                case 6:
                    if (ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[1])), 3) == 1 ||
                            ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[1])), 4) == 1) {
                        errList.add(postion);
                        return 3;
                    }
                    return 2;
                case 7:
                    if (ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[0])), 7) == 1) {
                        errList.add(postion);
                        return 3;
                    }
                    return 2;
                case 8:
                    if (ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[2])), 5) == 1) {
                        errList.add(postion);
                        return 3;
                    }
                    return 2;
                case 9:
                    if (ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[2])), 4) == 1) {
                        errList.add(postion);
                        return 3;
                    }
                    return 2;
                // Numbers 15, 10 and 11 have no fault test and reach the final return 2, as does
                // any number without a case.
                case 15:
                case 10:
                    break;
                case 11:
                    break;
                case 12:
                    if (ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[7])), 6) == 1) {
                        errList.add(postion);
                        return 3;
                    }
                    return 2;
                case 13:
                    if (ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[7])), 1) == 1) {
                        errList.add(postion);
                        return 3;
                    }
                    return 2;
                case 14:
                    if (ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[5])), 5) == 1) {
                        errList.add(postion);
                        return 3;
                    }
                    // Breaking here instead of returning still ends in the final return 2, the
                    // same result as the other cases.
                    break;
                case 16:
                    // Check 16 is graded from the ybCode string rather than a bit: abnormal only
                    // on an exact match with "15E".
                    if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.ybCode.equals("15E")) {
                        errList.add(postion);
                        return 3;
                    }
                    return 2;
                case 17:
                    break;
                case 18:
                    //主控
                    if (ByteUtils.getBitByByte(ByteUtils.intToUnitByte(Integer.valueOf(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.info.errCodes[0])), 1) == 1) {
                        errList.add(postion);
                        return 3;
                    }
                    break;
            }
        }
        // Reached when report info is missing, for untested numbers, and when the bit tests of
        // cases 14 and 18 find nothing set.
        return 2;
    }

    /**
     * Ties the player to the SurfaceView's life: creation builds and starts the player, and
     * destruction releases it and rewinds the check progress so a new surface starts over.
     */
    private class SurfaceHolderCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            //加载视频
            if (mediaPlayer == null) {
                // Closes a leftover quit-confirm dialog, because a new surface starts a fresh run
                // through onPrepared.
                if (dialog != null) {
                    dialog.dismiss();
                }
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Preparation is asynchronous, so playback and the check timer start in
                // onPrepared, not here.
                mediaPlayer.prepareAsync();
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        //初始化定时器，开始检测并播放视频
                        mediaPlayer.start();
                        mediaPlayer.seekTo(0);
                        mediaPlayer.setLooping(false);
                        //开始计时以及视频播放
                        startChecking(500, 500);
                    }
                });
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Log.i("停止播放视频", "停止");
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Stops the check timer together with the surface, then resets progress to the first
            // power item in the same steps as initView, so a recreated surface runs the whole
            // check again.
            TimerUtil.getInstance().cancel();
            mCurrentItem = 0;
            listPostion =0;
            tvCheckGroup.setText(getResources().getString(R.string.power_system));
            // initData replaces the group lists and refills itemList, so the notifyDataSetChanged
            // below redraws fresh status-0 items.
            initData();
            checkedItemNumber = 0;
            adapter.notifyDataSetChanged();
            powerList.get(mCurrentItem).setCheckStatus(1);
            checkedItemNumber++;
            adapter.notifyItemChanged(mCurrentItem);
            // Clearing mHolder lets initSurfaceHolder register a new callback next time.
            mHolder = null;
        }
    }

    //开始检测
    private void startChecking(long start, long per) {
        // Starts the shared TimerUtil with an initial delay and a period in ms, and switches to
        // the checking layout. Each tick grades the current item of the active group, moves on,
        // marks the next item as checking and counts it. At a group's end, itemList is refilled
        // with the next group and mCurrentItem returns to 0. After the last control item, the
        // score is 100 minus 5 per errList entry and the result is uploaded.
        isFinishCheck = false;
        clChecking.setVisibility(View.VISIBLE);
        clCheckResult.setVisibility(View.GONE);
        clCheck.setBackgroundColor(getResources().getColor(R.color.tools_bar_bg_1));
        tvTitle.setTextColor(getResources().getColor(R.color.text_show));
        ivBack.setImageResource(R.mipmap.icon_back_white);
        // The callback acts only for listPostion 0, 1 or 2; any other value makes a tick do
        // nothing.
        TimerUtil.getInstance().setmDelay(start).setDelayTime(per).startRecyle(this, () -> {
            switch (listPostion) {
                case 0://动力系统
                    //获取当前项目检测结果并更新
                    powerList.get(mCurrentItem).setCheckStatus(itemCheckResult(powerList.get(mCurrentItem).getCheckEchoNumber()));
                    adapter.notifyItemChanged(mCurrentItem);
                    mCurrentItem++;
                    // If the power array had 8 items, the tick grading index 7 would make
                    // mCurrentItem 8, past the end, so the battery group takes over on that same
                    // tick.
                    if (mCurrentItem > powerList.size() - 1) {
                        //更换底部显示的检测项目
                        listPostion = 1;
                        tvCheckGroup.setText(getResources().getString(R.string.battery_system));
                        itemList.clear();
                        itemList.addAll(batteryList);
                        adapter.notifyDataSetChanged();
                        mCurrentItem = 0;
                        // The first item of the new group counts toward checkedItemNumber just as
                        // each later item does.
                        checkedItemNumber++;
                        batteryList.get(mCurrentItem).setCheckStatus(1);
                        adapter.notifyItemChanged(mCurrentItem);
                    } else {
                        checkedItemNumber++;
                        powerList.get(mCurrentItem).setCheckStatus(1);
                        adapter.notifyItemChanged(mCurrentItem);
                    }
                    break;
                case 1://电池系统
                    //获取当前项目检测结果并更新
                    batteryList.get(mCurrentItem).setCheckStatus(itemCheckResult(batteryList.get(mCurrentItem).getCheckEchoNumber()));
                    adapter.notifyItemChanged(mCurrentItem);
                    mCurrentItem++;
                    if (mCurrentItem > batteryList.size() - 1) {
                        //更换底部显示的检测项目
                        listPostion = 2;
                        tvCheckGroup.setText(getResources().getString(R.string.ele_system));
                        itemList.clear();
                        itemList.addAll(eleList);
                        adapter.notifyDataSetChanged();
                        mCurrentItem = 0;
                        checkedItemNumber++;
                        eleList.get(0).setCheckStatus(1);
                        adapter.notifyItemChanged(mCurrentItem);
                    } else {
                        checkedItemNumber++;
                        batteryList.get(mCurrentItem).setCheckStatus(1);
                        adapter.notifyItemChanged(mCurrentItem);
                    }
                    break;
                case 2://电控系统
                    Log.i("--mCurrentItem", "" + mCurrentItem);
                    //获取当前项目检测结果并更新
                    eleList.get(mCurrentItem).setCheckStatus(itemCheckResult(eleList.get(mCurrentItem).getCheckEchoNumber()));
                    adapter.notifyItemChanged(mCurrentItem);
                    mCurrentItem++;
                    if (mCurrentItem > eleList.size() - 1) {
                        //项目已完成
                        stopChecking(100 - errList.size() * 5, true);
                    } else {
                        checkedItemNumber++;
                        eleList.get(mCurrentItem).setCheckStatus(1);
                        adapter.notifyItemChanged(mCurrentItem);
                    }
                    break;
            }
        });
    }

    //停止检测
    private void stopChecking(int cent, boolean isUpdat) {
        // Switches to the result layout, cancels the timer, shows the score and stamps
        // mCurrentStopTime with the current time. A score of exactly 100 picks the good-shape
        // texts; any other score picks the found-problem texts.
        isFinishCheck = true;
        score = cent;
        clChecking.setVisibility(View.GONE);
        clCheckResult.setVisibility(View.VISIBLE);
        clCheck.setBackgroundColor(getResources().getColor(R.color.white));
        tvTitle.setTextColor(getResources().getColor(R.color.check_txt_marks));
        ivBack.setImageResource(R.mipmap.icon_back_black);
        DeviceNameConversionUtils.showNametoPowerPicture(OkDeviceManagerUtils.getInstance().getCurrentCarObject().type, ivCarType, ShareUtils.getDeviceColor(VehicleCheckAcitivity.this));
        TimerUtil.getInstance().cancel();
        tvResultGrade.setText(score + "");
        if (score == 100) {
            tvCheckResult.setText(getResources().getString(R.string.vehicle_shape));
            tvTipContent.setText(getResources().getString(R.string.vehicle_shape_tip));
        } else {
            tvCheckResult.setText(getResources().getString(R.string.find_question));
            tvTipContent.setText(getResources().getString(R.string.find_question_tip));
        }
        setCheckTime();
        // Only a finished live check uploads: the score, the string "20", the count of abnormal
        // items and the three group lists. Showing a stored result passes false.
        if (isUpdat) {
            //结束后更新数据
            getPresenter().toUpdate(VehicleCheckAcitivity.this, score + "", "20", errList.size() + "",
                    powerList, batteryList, eleList);
        }
    }

    //获取当前更新时间
    private void setCheckTime() {
        // Uses the device clock and the default locale and time zone of SimpleDateFormat.
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mCurrentStopTime = sf.format(d);
    }


    /**
     * 设置播放暂停
     */
    private void player() {
        // 根据播放器当前状态来确定播放或是暂停
        if (mediaPlayer != null) {
            // A toggle: it pauses when playing and starts otherwise. stopCheck calls it to pause,
            // and the dialog's cancel calls it again to resume.
            if (mediaPlayer.isPlaying()) {
                // 暂停播放器
                mediaPlayer.pause();
            } else {
                // 开始播放器
                mediaPlayer.start();
            }
        }
    }

    // 销毁播放器
    private void stopPlayer() {
        // Same release steps as surfaceDestroyed, but without resetting the check progress or the
        // timer.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @OnClick(R.id.tv_retry_check)
    public void retryCheck() {
        // Without write permission, the screen just closes.
        if (hasWriteOrReadPermission()) {
            //重头开始检测
            tvCheckGroup.setText(getResources().getString(R.string.power_system));
            // Resets progress the same way as surfaceDestroyed before running again.
            mCurrentItem = 0;
            listPostion = 0;
            checkedItemNumber = 0;
            initData();
            adapter.notifyDataSetChanged();
            powerList.get(mCurrentItem).setCheckStatus(1);
            checkedItemNumber++;
            adapter.notifyItemChanged(mCurrentItem);
            // With a live surface, the existing player is toggled through player() and the timer
            // restarts at 500 ms; otherwise the surface callback is registered and the run begins
            // from surfaceCreated.
            if (mHolder != null) {
                player();
                startChecking(500, 500);
            } else {
                visible(clChecking);
                //初始化surfaceholder
                initSurfaceHolder();
            }
        } else {
            finish();
        }
    }

    @OnClick(R.id.iv_back)
    public void back() {
        // A running check cannot be left directly; back goes through stopCheck and its confirm
        // dialog.
        if (isFinishCheck) {
            finish();
        } else {
            stopCheck();
        }
    }

    @OnClick(R.id.tv_look_report)
    public void lookReport() {
        // Hands the three group lists, score and time to the report screen, then closes this one;
        // each list is cast to Serializable to go through the Intent.
        Intent i = new Intent(VehicleCheckAcitivity.this, VechiceCheckReportActivity.class);
        i.putExtra("powerList", (Serializable) powerList);
        i.putExtra("batteryList", (Serializable) batteryList);
        i.putExtra("eleList", (Serializable) eleList);
        i.putExtra("score", score);
        i.putExtra("time", mCurrentStopTime);
        startActivity(i);
        finish();
    }

    @Override
    public void toDisConntect() {
        // The car connection dropped: a toast is shown and the screen closes.
        ToastUtils.showToastView(this, getString(R.string.car_connect_dis));
        finish();
    }

    @Override
    public void showDialog(String msgL) {
        // A new loading dialog is made only when none is showing, so repeated calls do not stack
        // dialogs.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = LoadDialog.createLoadingDialog(this, msgL);
        }
    }

    @Override
    public void hideDialog() {
        LoadDialog.closeDialog(loadDialog);
    }


    @Override
    public void complete() {
    }

    @Override
    public void showError(int type, String msg) {
    }

    @OnClick(R.id.tv_stop_check)
    public void stopCheck() {
        // Acts only when judgeOnSingleClick returns true. It pauses the video and the timer and
        // stores the playback position rounded to whole seconds (4400 ms gives 4), which the
        // dialog's cancel uses to pace the rest of the check.
        if (judgeOnSingleClick()) {
            player();
            TimerUtil.getInstance().cancel();
            if (mediaPlayer != null) {
                postion = Math.round(mediaPlayer.getCurrentPosition() / 1000f);
            }
            showConfirmDialog(true);
        }
    }

    /**
     * isBlackTo decides what confirm does: true asks the presenter for the score record, and false
     * closes the screen. stopCheck passes true.
     */
    private void showConfirmDialog(boolean isBlackTo) {
        dialog = new QuitConfimDialog(this);
        dialog.setOnClickCancelListener(new QuitConfimDialog.OnClickCancelListener() {
            @Override
            public void cancel() {
                dialog.dismiss();
                player();
                //通过当前检测项目数量来确定接着播放时间
                int per = (10 - postion) * 1000;
                //避免除数为0
                if (20 - checkedItemNumber != 0) {
                    per = per / (20 - checkedItemNumber);
                }
                // With all 20 counted, the division is skipped, the period stays (10 - postion) *
                // 1000, and mCurrentItem is set to 3 as the code stands.
                if(checkedItemNumber == 20){
                    mCurrentItem = 3;
                }
                // Zero delay, so grading resumes at once with the new period.
                startChecking(0, per);
            }

            @Override
            public void confirm() {
                if (isBlackTo) {
                    //停止并且检测
                    getPresenter().getScoreRecordMessage(VehicleCheckAcitivity.this);
                    dialog.dismiss();
                } else {
                    //直接退出
                    finish();
                }
            }
        });
        // Outside taps do not close it, so the check stays paused until cancel or confirm is
        // pressed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
