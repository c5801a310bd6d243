/*
 * Runs a countdown before a request to the contacts endpoint goes out. A "show" broadcast starts a
 * one-second Timer and opens the contacts screen, either directly or through a notification when
 * the app is in the background. Each tick is handed to the main thread, which lowers showPercent
 * and posts it as a DumpTimingEvent. At zero the timer stops, the request is sent and notification
 * 1 is removed. A "cancel" during the countdown stops the timer and disposes pending requests. The
 * isTimeStart flag keeps a second start, a second stop and late ticks from acting.
 */
package com.elrofen.app.blecontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.DumpTimingEvent;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.EquipmentUtils;
import com.elrofen.app.blecontrol.util.NotifyUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.view.activity.user.config.DumpTimingContactsActivity;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.MySystemUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description :  发送通知栏提示框
 */
public class CheckDumpReceiver extends BroadcastReceiver {
    private static final String TAG = "CheckDumpReceiver";
    public final static String DUMP_DIALOG_SHOW = "show";       //显示diolog
    public final static String DUMP_DIALOG_CANCEL = "cancel";   //顺利关闭

    /**
     * Used for the language lookup in requestSendMsg; the constructor also registers the
     * notification channel with it.
     */
    private Context mContext;
    /**
     * Reset to 11 at each start, so the first tick, which fires at once, posts 10.
     */
    private int showPercent = 10;
    private boolean isTimeStart = false;
    /**
     * Rebuilt at each start because a cancelled java.util.Timer throws if asked to schedule again.
     */
    private Timer timer;
    private TimerTask task;
    private CompositeDisposable mCompositeDisposable;

    public CheckDumpReceiver(Context context) {
        mContext = context;
        NotifyUtils.setNotificationChannel(mContext);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals(DUMP_DIALOG_SHOW) ) {
            //开始计时
            contactsTimingTask();

            // The countdown already runs whichever way the screen opens. In the background the
            // notification is built with 1, the same number later given to cancelNotify at zero.
            if(MySystemUtils.isApplicationBroughtToBackground(context)){
                LogUtils.i("receiver","后台！！！！！！");
                NotifyUtils.show(context,"OKAI",context.getString(R.string.check_dump),null,1,"notify",
                        DumpTimingContactsActivity.class);
            }else{
                Intent intent1 = new Intent(context, DumpTimingContactsActivity.class);
                // NEW_TASK is needed because this context need not be an Activity.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }

        } else if (action.equals(DUMP_DIALOG_CANCEL) ) {
            // A stop during the countdown. The screen also sends it as it closes at zero, when the
            // message has just gone out: that one must not drop the request.
            if (isTimeStart) {
                //停止计时
                endTimingTask();
                //释放网络请求资源
                clearDisposable();
            }
        }
    }


    private void contactsTimingTask() {
        // A second "show" while counting is ignored, so only one timer runs and the count is not
        // reset.
        if (isTimeStart) {
            return;
        }

        showPercent = 11;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The decrement, the zero check and the event post all run on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Ticks still queued after the countdown has stopped are dropped.
                    if (!isTimeStart) {
                        return;
                    }
                    showPercent--;
                    // At zero the count is clamped, and the timer stops before the request, so no
                    // later tick sends it again; the event below still posts 0.
                    if(showPercent <= 0){
                        showPercent = 0;
                        endTimingTask();
                        requestSendMsg();
                        NotifyUtils.cancelNotify(1);
                    }
                    EventBus.getDefault().post(new DumpTimingEvent(showPercent));
                });
            }
        };
        // Set before scheduling so the immediate first tick does not find it false and get
        // dropped.
        isTimeStart = true;
        // Delay 0, period 1000 ms: ticks at 0 s, 1 s, ..., posting 10, 9, ..., and reaching 0 at
        // about 10 s.
        timer.schedule(task,0,1000);
    }



    private void endTimingTask() {
        if (!isTimeStart) {
            return;
        }
        isTimeStart = false;
        timer.cancel();
        task.cancel();
    }


    /*
     * 给联系人 发送短信信息进行 联系
     *
     * */
    private void requestSendMsg() {
        String associateType = null;
        String associateName = null;
        Double lat = null;
        Double lon = null;

        // The car's helemetStatusConnect picks the source: false sends the helmet's type and name
        // with lat and lon left null; true sends the car's type, name and coordinates.
        if(!OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetStatusConnect){
            associateType = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().type;
            associateName = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().name;
        }else{
            associateType = OkDeviceManagerUtils.getInstance().getCurrentCarObject().type;
            associateName = OkDeviceManagerUtils.getInstance().getCurrentCarObject().name;
            lat = OkDeviceManagerUtils.getInstance().getCurrentCarObject().latitude;
            lon = OkDeviceManagerUtils.getInstance().getCurrentCarObject().longitude;
        }

        // Gson's addProperty stores a null Number as JSON null, so the helmet branch sends null
        // coordinates.
        JsonObject map = new JsonObject();
        map.addProperty("bluetooth", associateName);
        map.addProperty("device", EquipmentUtils.getDeviceBrand());
        map.addProperty("language", SystemUtils.currentLanguage(mContext));
        map.addProperty("latitude", lat);
        map.addProperty("longitude", lon);
        map.addProperty("type", associateType);

        // Both callbacks only log, so a failed send is neither retried nor reported to the screen.
        Disposable disposable = RetrofitManager.getRequest()
                .sendMsgPersonContract(map)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(
                        s -> {
                            LogUtils.i(TAG,"给紧急联系人发送短信-请求网络成功："+s.toString());
                        },
                        throwable -> {
                            LogUtils.i(TAG,"给紧急联系人发送短信-请求网络失败："+((ApiException)throwable).getCode());
                        }
                );

        // Released with the receiver's other requests on a stop during a later countdown.
        addDisposable(disposable);
    }


    public void addDisposable(Disposable disposable) {
        // A disposed CompositeDisposable disposes anything added at once, so after clearDisposable
        // a new one is made.
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    //取消订阅
    public void clearDisposable() {
        // Disposes the container itself, not just its items; null until the first request.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

}
