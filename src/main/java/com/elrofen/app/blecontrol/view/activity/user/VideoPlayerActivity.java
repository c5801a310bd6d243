/*
 * Plays a guide video from a locally cached file, and downloads and caches that file first when no
 * local copy is recorded. Once storage permission is confirmed, initVideoLoad looks up a
 * language-dependent key in CacheManager. It then either uses the stored path directly, or asks
 * the server for the video URL, downloads it through downLoadCheckVideo and writeFile, and records
 * the resulting file path. getVideoPath stores that path in loadPath and shows the SurfaceView,
 * whose holder callback creates and prepares a MediaPlayer; once prepared, playback starts and a
 * PlayerThread copies the position into the SeekBar. When playback completes, requestVideo tells
 * the server the video was watched and, in guide mode, unlocks the progress bar and play button;
 * the shared fields mediaPlayer and mHolder are set back to null on each release path.
 */
package com.elrofen.app.blecontrol.view.activity.user;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.VideoFile;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.database.CacheManager;
import com.elrofen.app.blecontrol.network.ApiAddress;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.Interceptor.HttpLoggingInterceptor;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.apiService.ApiRequest;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BasePerActivity;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Seek bar values are in milliseconds, as taken from getDuration and getCurrentPosition, while the
 * time labels show whole seconds through calculateTime.
 */
public class VideoPlayerActivity extends BasePerActivity {

    private static final String TAG = "VideoPlayerActivity";

    private SurfaceView svVideoGuide;
    private SeekBar sbVideoProgress;
    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivVideo;
    private TextView tvPlayerTime;
    private TextView tvTotalTime;
    private LinearLayout llProgress;
    private SurfaceHolder mHolder;
    private MediaPlayer mediaPlayer;

    //记录是否是第一次观看视频
    private boolean isFirstWatch = false;
    /**
     * Holds the "watch_guide" intent extra; the value "guide" selects guide mode, which blanks the
     * title and keeps the progress bar hidden until the video has been watched once.
     */
    private String viewType;

    private FrameLayout flMaskLayer;
    private ConstraintLayout include;
    private ImageView iv_beginner_image;

    /**
     * Must run before initView, which uses these views without null checks.
     */
    @Override
    protected void findView() {
        svVideoGuide = findViewById(R.id.sv_video_guide);
        sbVideoProgress = findViewById(R.id.sb_video_progress);
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        ivVideo = findViewById(R.id.iv_video);
        tvPlayerTime = findViewById(R.id.tv_player_time);
        tvTotalTime = findViewById(R.id.tv_total_time);
        llProgress = findViewById(R.id.ll_progress);
        flMaskLayer = findViewById(R.id.fl_mask_layer);
        include = findViewById(R.id.include);
        iv_beginner_image = findViewById(R.id.iv_beginner_image);
    }

    /**
     * viewType stays null when the extra is absent.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            viewType = intent.getStringExtra("watch_guide");
        }
    }

    @Override
    protected void initView() {
        // All playback controls start hidden and the still image is shown; the image is hidden
        // only once the player position passes zero.
        flMaskLayer.setVisibility(View.GONE);
        //新手引导界面
        if (!StringUtils.isEmpty(viewType) && viewType.equals("guide")) {
            tvTitle.setText("");
            // isFirstWatch stays true until requestVideo succeeds, so during the first viewing in
            // guide mode the progress bar cannot be opened.
            isFirstWatch = true;
        } else {
            tvTitle.setText(R.string.beginner_guide);
        }
        llProgress.setVisibility(View.GONE);
        ivVideo.setVisibility(View.GONE);
        svVideoGuide.setVisibility(View.GONE);
        iv_beginner_image.setVisibility(View.VISIBLE);

        // Stops the player before finishing; onDestroy then releases any player that stopPlayer
        // left in place, such as a paused one.
        ivBack.setOnClickListener(v -> {
            stopPlayer();
            finish();
        });
        //SeekBar的拖动事件
        sbVideoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs both for user drags and for the setProgress calls from PlayerThread, so the
                // time label follows playback either way.
                if (mediaPlayer != null) {
                    tvPlayerTime.setText(calculateTime(mediaPlayer.getCurrentPosition() / 1000));
                    if(mediaPlayer.getCurrentPosition()>0){
                        iv_beginner_image.setVisibility(View.GONE);
                    }
                }
                // Only a drag seeks, so the PlayerThread updates, which already come from the
                // player position, do not cause seeks.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks once more to the final thumb position when the drag ends, then refreshes
                // the label from the player.
                int pro = seekBar.getProgress();
                LogUtils.i(TAG, "拖动：" + pro);
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(pro);
                    tvPlayerTime.setText(calculateTime(mediaPlayer.getCurrentPosition() / 1000));
                }
            }
        });
        //点击开始、暂停
        ivVideo.setOnClickListener(v -> {
            // A null player means playback was stopped, failed or could not be set up, so a tap
            // rebuilds it through replay instead of toggling.
            if (mediaPlayer != null) {
                player();
            } else {
                replay();
            }
        });

        //点击屏幕
        svVideoGuide.setOnClickListener(v -> {
            // Tapping the video toggles the play button; the progress bar toggles too, except in
            // guide mode before the first complete viewing, where it is forced hidden.
            if (ivVideo.getVisibility() == View.GONE) {
                ivVideo.setVisibility(View.VISIBLE);
            } else {
                ivVideo.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(viewType) && viewType.equals("guide")) {
                //如果是第一次观看,则点击屏幕始终隐藏底部进度条,后续可以让显示隐藏
                if (isFirstWatch) {
                    llProgress.setVisibility(View.GONE);
                } else {
                    if (llProgress.getVisibility() == View.GONE) {
                        llProgress.setVisibility(View.VISIBLE);
                    } else {
                        llProgress.setVisibility(View.GONE);
                    }
                }
            } else {
                if (llProgress.getVisibility() == View.GONE) {
                    llProgress.setVisibility(View.VISIBLE);
                } else {
                    llProgress.setVisibility(View.GONE);
                }
            }
        });

        // Without write permission, loading waits for onRequestPermissionsResult with request code
        // 1001.
        if (hasWriteOrReadPermission()) {
            initVideoLoad();
        } else {
            // 申请 读写 权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //改变状态栏颜色
        changeStatusBar(this.getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // recreate restarts the activity, so onDestroy releases the current player.
        recreate();
    }

    private void changeStatusBar(Configuration configuration) {
        // Masks uiMode down to its night bits; UI_MODE_NIGHT_UNDEFINED reaches the default branch
        // and leaves the status bar unchanged.
        switch (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            //日间模式
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
            //夜间模式
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
            default:
                break;
        }
    }


    /**
     * 本地资源视频播放
     */
    private void showBeginnerGuide() {
        LogUtils.i(TAG, "SurfaceView:" + svVideoGuide.getVisibility());

        LogUtils.i(TAG, "获取holder对象");
        // The callback is attached only while mHolder is null, so repeated calls do not register
        // it twice; replay and surfaceDestroyed clear mHolder so that the next call attaches it
        // again.
        if (mHolder == null) {
            //Holder相当于SurfaceView的控制器
            mHolder = svVideoGuide.getHolder();
            //添加Holder的回调接口
            mHolder.addCallback(surfaceHolderCallBack);
            // A surface that already exists gets no new surfaceCreated call, so it is passed on here.
            if (mHolder.getSurface() != null && mHolder.getSurface().isValid()) {
                surfaceHolderCallBack.surfaceCreated(mHolder);
            }
        }
    }

    /**
     * 转换视频播放时间
     * 将时间int秒 转String format:分:秒
     *
     * @param totalTime
     * @return
     */
    public String calculateTime(int totalTime) {
        // Takes whole seconds and pads minutes and seconds to two digits: 125 gives minute 2 and
        // second 5, so "02:05"; 605 gives "10:05"; 7 gives "00:07". There is no hour field, so
        // 6000 gives "100:00", and a negative input reaches the last branch and prints as "00:"
        // followed by the number.
        String result = "";
        if (totalTime >= 60) {
            int minute = totalTime / 60;  // 分
            int second = totalTime % 60; // 秒
            if (minute >= 0 && minute < 10) {
                if (second >= 0 && second < 10) {
                    result = "0" + minute + ":" + "0" + second;
                } else {
                    result = "0" + minute + ":" + second;
                }
            } else {
                if (second >= 0 && second < 10) {
                    result = minute + ":" + "0" + second;
                } else {
                    result = minute + ":" + second;
                }
            }
        } else if (totalTime < 60) {
            if (totalTime >= 0 && totalTime < 10) {
                result = "00:" + "0" + totalTime;
            } else {
                result = "00:" + totalTime;
            }
        }
        return result;
    }

    //接口--监听SurfaceView的三种状态
    private SurfaceHolder.Callback surfaceHolderCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtils.i(TAG, "surfaceCreated");
            //MediaPlayer是视频播放器的实现类（处理视频）
            if (mediaPlayer == null) {
                // Only reached when no player exists, so a repeated surfaceCreated keeps the
                // current playback.
                mediaPlayer = new MediaPlayer();
                //设置视频源
                try {
                    // loadPath must already hold the local file path, which getVideoPath sets
                    // before showing the surface; a bad path releases the player and reports the
                    // load as failed.
                    mediaPlayer.setDataSource(loadPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    getVideoPathFail();
                    return;
                }
                //准备播放--异步
                mediaPlayer.prepareAsync();
                //屏幕常亮
                mediaPlayer.setScreenOnWhilePlaying(true);
                //将视频数据具象化出来
                mediaPlayer.setDisplay(holder);
                //当视频加载完成，准备去播放时会触发这个函数
                mediaPlayer.setOnPreparedListener(mp -> {
                    //视频准备完成
                    LogUtils.i(TAG, "准备播放");
                    //视频播放
                    mediaPlayer.start();
                    //跳到指定时间
                    mediaPlayer.seekTo(0);
                    //设置不循环播放
                    mediaPlayer.setLooping(false);
                    //设置开始停止图标
                    ivVideo.setImageResource(R.mipmap.player_stop);
                    //视频总时长(毫秒)
                    int totalTime = mediaPlayer.getDuration();
                    //设置进度条最大值
                    sbVideoProgress.setMax(totalTime);
                    // Max and progress are both in milliseconds: a 125000 ms video gets max 125000
                    // and a total label of 125000 / 1000 = 125 seconds, shown as "02:05".
                    sbVideoProgress.setProgress(0);
                    //设置总时长
                    tvTotalTime.setText(calculateTime(totalTime / 1000));
                    //当前时间
                    tvPlayerTime.setText(calculateTime(mediaPlayer.getCurrentPosition() / 1000));
                    //开启子线程---不断刷新更新当前时间进度条
                    new PlayerThread().start();
                });
                //播放视频完毕
                mediaPlayer.setOnCompletionListener(mp -> {
                    // Completion does not release the player; after a successful request,
                    // requestVideo rewinds it so the play button can start it again.
                    LogUtils.i(TAG, "播放完毕");
                    //请求网络,修改当前用户已经观看视频
                    requestVideo();
                });

                //播放异常监听
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    // Returning true keeps MediaPlayer from calling the completion listener, so
                    // an error does not send the watched request.
                    LogUtils.i(TAG, "onError：" + what);
                    // The error path releases the player and shows the start icon, so the next tap
                    // on the button goes to replay.
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    ivVideo.setImageResource(R.mipmap.player_start);
                    return true;
                });
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtils.i(TAG, "surfaceChanged");
        }

        //销毁，终止
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player is released and the callback detached, so a later showBeginnerGuide
            // starts from a fresh holder.
            LogUtils.i(TAG, "surfaceDestroyed");
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mHolder.removeCallback(surfaceHolderCallBack);
            mHolder = null;
        }
    };


    /**
     * 子线程类，实现进度条更新
     */
    public class PlayerThread extends Thread {
        @Override
        public void run() {
            super.run();
            int currentTime;
            while (mediaPlayer != null
                    && sbVideoProgress.getProgress() <= sbVideoProgress.getMax()) {
                try {
                    //赋值
                    currentTime = mediaPlayer.getCurrentPosition();
                    //更新进度
                    sbVideoProgress.setProgress(currentTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * 视频播放与暂停
     */
    private void player() {
        // The caller must ensure mediaPlayer is not null, as the ivVideo listener does.
        if (mediaPlayer.isPlaying()) {
            LogUtils.i(TAG, "暂停播放");
            mediaPlayer.pause();
            ivVideo.setImageResource(R.mipmap.player_start);
        } else {
            LogUtils.i(TAG, "开始播放");
            mediaPlayer.start();
            ivVideo.setImageResource(R.mipmap.player_stop);
        }
    }

    /**
     * 视频重新播放
     */
    private void replay() {
        LogUtils.i(TAG, "开始重新播放");
        // Releases any playing player and drops the holder so showBeginnerGuide attaches the
        // callback afresh; if the surface is still valid, that call creates the new player
        // immediately, otherwise surfaceCreated does it later.
        stopPlayer();
        //刷新mHolder，加载一遍监听
        if (mHolder != null) {
            mHolder.removeCallback(surfaceHolderCallBack);
            mHolder = null;
        }
        svVideoGuide.setVisibility(View.VISIBLE);
        showBeginnerGuide();
    }

    /**
     * 停止播放
     */
    private void stopPlayer() {
        // Only a playing player is released; a paused or completed one is kept, while the icon is
        // reset to start in every case.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            //重置
            mediaPlayer.reset();
            //释放资源
            mediaPlayer.release();
            mediaPlayer = null;
        }
        ivVideo.setImageResource(R.mipmap.player_start);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
        // Releases whatever player remains, including one that stopPlayer skipped because it was
        // not playing.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    //点击返回键，销毁界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops playback and finishes here, and the event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopPlayer();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 视频观看之后，请求网络修改用户视频状态为已观看
     */
    private void requestVideo() {
        // Sends "Y" to mark the guide video as watched; on success the local account copy is
        // updated to match.
        addRx(RetrofitManager.getRequest().modifyHasVideoPlayer("Y")
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> {
                    LogUtils.i(TAG, "请求是否观看视频-网络请求成功：" + result.toString());
                    AccountData.info.setCourse("Y");
                    //停止播放
                    stopPlayer();
                    //回到开头
                    if (mediaPlayer != null) {
                        // After a normal completion the player is still present here, because
                        // stopPlayer skips a player that is not playing, so it is rewound to the
                        // start.
                        mediaPlayer.seekTo(0);
                    }
                    if (!StringUtils.isEmpty(viewType) && viewType.equals("guide")) {
                        //显示视频进度条以及播放按钮
                        llProgress.setVisibility(View.VISIBLE);
                        // Guide mode unlocks after the first full viewing: both controls appear,
                        // and from now on a screen tap may toggle the bar.
                        ivVideo.setVisibility(View.VISIBLE);
                        //将是否第一次观看新手引导修改为其他的
                        isFirstWatch = false;
                    }

                }, throwable -> {
                    // Failures are logged with their code and message, then handed to
                    // ResultErrorCode for display.
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i(TAG, "请求是否观看视频-网络请求失败：" + apiException.getCode() + ",msg：" + apiException.getDisplayMessage());
                    //返回错误code
                    ResultErrorCode.responseErrorCode(this, throwable);
                }));
    }

    /**
     * Set by getVideoPath and read by surfaceCreated as the player's data source.
     */
    private String loadPath;
    /**
     * Assigned in initVideoLoad and used by writeFile to store the downloaded path.
     */
    private CacheManager manager;
    private Dialog loadDialog;
    /**
     * Serves as both the cache key and the video name sent to the server; initVideoLoad picks one
     * of two values by app language before any lookup.
     */
    private String fileKey = "okaiNewBoy";

    /**
     * 申请读写权限回调方法
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 matches the request made in initView; only the first result is checked because
        // exactly one permission was asked for, and a denial shows a toast and loads nothing.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initVideoLoad();
            } else {
                ToastUtils.showToastView(this, getString(R.string.permission_write));
            }
        }
    }

    /**
     * 视频文件资源
     */
    private void initVideoLoad() {
        manager = CacheManager.getInstance(this);
        // The dialog is hidden by getVideoPath on success or by getVideoPathFail on failure.
        showProgressDialog(getString(R.string.init_resoure));
        // An English UI uses the English key and any other language the default one, so each
        // language caches its own file.
        if (SystemUtils.currentLanguage(this).equals("en")) {
            fileKey = "okaiNewBoyEn";
        } else {
            fileKey = "okaiNewBoy";
        }
        //判断数据库是否存在
        VideoFile videoFile = manager.getLoadFileInfo(fileKey);
        // Decision order: a stored local path plays at once; a stored but empty download URL goes
        // straight to download; otherwise the server is asked for the URL.
        if (videoFile != null) {
            //视频已经下载到本地，直接取数据库的地址显示
            if (videoFile.localUrl != null && !videoFile.localUrl.isEmpty()) {
                //取出数据库的path
                getVideoPath(videoFile.localUrl);
            } else {
                //下载地址为空字符串时直接下载
                if (videoFile.loadUrl != null && videoFile.loadUrl.isEmpty()) {
                    downLoadCheckVideo(videoFile);
                } else {
                    //从网络请求获取视频地址，下载到本地
                    videoFile.fileKey = fileKey;
                    // Reached when loadUrl is null or non-empty; the key is set to the current
                    // language before the request.
                    getVideoFileByNet(videoFile);
                }
            }
        } else {
            //从网络请求获取视频地址，下载到本地
            videoFile = new VideoFile();
            videoFile.fileKey = fileKey;
            getVideoFileByNet(videoFile);
        }
    }

    /**
     * 通过网络获取视频地址
     *
     * @param videoFile
     */
    private void getVideoFileByNet(VideoFile videoFile) {
        //从网络请求获取视频地址
        JsonObject jsonObject = new JsonObject();
        // The server is queried by the current fileKey, and the reply member of the same name
        // holds the download URL.
        jsonObject.addProperty("videoName", fileKey);
        addRx(RetrofitManager.getRequest().getCheckVideoUrl(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> {
                    //拿到JsonObject对象,转换对应值的字段
                    videoFile.loadUrl = result.get(videoFile.fileKey).getAsString();
                    LogUtils.i(TAG, "videoFile.loadUrl：" + videoFile.loadUrl);
                    // The download starts only after the URL is known; a request failure ends the
                    // load through getVideoPathFail.
                    downLoadCheckVideo(videoFile);
                }, throwable -> getVideoPathFail()));
    }

    /**
     * 请求事件下载到本地
     *
     * @param videoFile
     */
    private void downLoadCheckVideo(VideoFile videoFile) {
        //通过日志拦截器打印请求情况
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor())
                .build();

        // Builds a separate Retrofit with its own OkHttp client for the download instead of using
        // RetrofitManager's shared request.
        Retrofit retrofit = new Retrofit.Builder()
                //设置OKHttpClient
                .client(okHttpClient)
                //设置baseUrl
                .baseUrl(ApiAddress.of("https://video-files.example"))
                //将Rxjava添加到CallAdapter中
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                //添加Gson转换器
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiRequest request = retrofit.create(ApiRequest.class);
        //返回一个流，写入流到指定文件夹下
        request.downLoadCheckVideo(videoFile.loadUrl)
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .map(new Function<ResponseBody, InputStream>() {
                    @Override
                    public InputStream apply(@NonNull ResponseBody responseBody) throws Exception {
                        //将返回的ResponseBody转换成InputStream
                        return responseBody.byteStream();
                    }
                }).subscribe(inputStream -> {
            LogUtils.i(TAG, "inputStream：" + inputStream.toString());
            // An error before the stream arrives ends the load through getVideoPathFail; the
            // stream itself is consumed in writeFile.
            writeFile(inputStream, videoFile);
        }, throwable -> getVideoPathFail());

    }

    /**
     * 将视频流写入文件
     *
     * @param inputStream
     */
    private void writeFile(InputStream inputStream, VideoFile videoFile) {
        String path = FileManager.GUIDE_VIDEO_DIR;
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        //根据下载地址，得到视频文件名称
        String fileName = videoFile.loadUrl.substring(videoFile.loadUrl.lastIndexOf("/") + 1);

        // The file name is the part of loadUrl after its last slash: a URL ending in
        // "/guide/intro.mp4" gives "intro.mp4", and a URL with no slash is used whole.
        File file = new File(path, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fileOutputStream = null;
        boolean written = false;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns -1, writing only the bytes each read
            // filled.
            byte[] data = new byte[1024];
            int temp = 0;
            while ((temp = inputStream.read(data)) != -1) {
                fileOutputStream.write(data, 0, temp);
            }
            //用flush()方法是因为往磁盘写数据的时候，有可能操作系统不会马上把数据写入到磁盘上， 它会先暂时写入内存的缓冲区中 （以提高存取效率）。所以，如果你的程序非正常退出，或者操作系统发生故障就有可能导致数据的丢失，而使用flush 就可以强迫操作系统把缓冲区中的数据全部写入磁盘中。
            fileOutputStream.flush();
            // written becomes true only after the full copy and flush; either IO failure leaves it
            // false and reports the load as failed.
            written = true;
        } catch (FileNotFoundException e) {
            getVideoPathFail();
        } catch (IOException e) {
            getVideoPathFail();
        } finally {
            // This block runs after success and after either catch; the path is stored and
            // playback started only after a complete write.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (written) {
                //存入数据库
                videoFile.localUrl = file.getAbsolutePath();
                // The path is saved only after a complete write, so a later initVideoLoad plays
                // this file without downloading it again.
                manager.updateLoadFileInfo(videoFile);
                LogUtils.i(TAG,"写入路径：" + videoFile.localUrl);
                getVideoPath(videoFile.localUrl);
            }
        }
    }

    /**
     * 初始化失败处理
     */
    private void getVideoPathFail() {
        // Hides the dialog and shows a toast; there is no retry, so loading restarts only when
        // initVideoLoad runs again.
        hideProgressDialog();
        ToastUtils.showToastView(this, getString(R.string.init_resour_failed));
    }

    /**
     * 视频播放地址
     *
     * @param loadPath
     */
    private void getVideoPath(String loadPath) {
        // loadPath must be set before showBeginnerGuide, because a surface that is already valid
        // makes it create the player at once from this path.
        this.loadPath = loadPath;
        hideProgressDialog();
        LogUtils.i(TAG,"获取路径：" + this.loadPath);
        svVideoGuide.setVisibility(View.VISIBLE);
        showBeginnerGuide();
    }

    public void showProgressDialog(String content) {
        // Each call replaces loadDialog, so hideProgressDialog closes only the dialog created most
        // recently.
        loadDialog = LoadDialog.createLoadingDialog(this, content);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_video_player;
    }
}
