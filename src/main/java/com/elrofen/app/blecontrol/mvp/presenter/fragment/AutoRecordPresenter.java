/*
 * Loads automatic-trip records by first asking the connected device for them over the event bus
 * with command 52, then fetching the server's list. A device reply reaches onMessageEvent on the
 * main thread, which stops the timeout timer, keeps non-empty device records and then requests the
 * server list. If no reply arrives, the timer's countdown triggers the server request anyway.
 * Server records are merged with the device records, deduplicated by number and shown; with no
 * server records, the device records or an empty state are shown. The presenter is registered on
 * the event bus while a view is attached.
 */
package com.elrofen.app.blecontrol.mvp.presenter.fragment;

import android.app.Activity;
import android.content.Context;

import com.elrofen.app.blecontrol.bean.AutoRecordBean;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.fragment.AutoRecordContract;
import com.elrofen.app.blecontrol.mvp.model.fragment.AutoRecordModel;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.util.TimerUtil;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoRecordPresenter extends BasePresenter<AutoRecordContract.View> implements AutoRecordContract.Presenter {
    private String mCurrentCmdNumber = "9999";
    private int mCurrentCmdMessage = 0;
    /**
     * Blocks startTimer from starting a second countdown; cleared when the countdown runs out or a
     * device reply arrives.
     */
    private boolean isTimeStart = false;
    /**
     * Ticks left before giving up on the device reply; reset to 5 on each start.
     */
    private int countDownTimer = 5;
    /**
     * Server page requested; stays 1 in this class.
     */
    private int page = 1;
    private AutoRecordModel model;
    /**
     * Device records from the last non-empty reply, used as the fallback when the server returns
     * none or fails.
     */
    private List<AutoRecordBean> localList = new ArrayList<>();
    /**
     * Collects device and server records across loads; entries with the same number are collapsed
     * only when shown.
     */
    private List<AutoRecordBean> beanList = new ArrayList<>();
    private Context context;

    public AutoRecordPresenter(Context context) {
        this.context = context;
        model = new AutoRecordModel();
    }

    @Override
    public void attchView(AutoRecordContract.View View) {
        super.attchView(View);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void detchView() {
        super.detchView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void getMessageForNet(int page) {
        addDisposable(model.getAutoRecordList(String.valueOf(page))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(back -> {
                    getView().hideDialog();
                    // If the server list is empty but device records exist, the device records
                    // are shown.
                    if (back.getDeviceAutoTrack().size() != 0) {
                        // Each string field is parsed with Integer.valueOf, so a non-numeric value
                        // raises NumberFormatException inside this handler; every server record
                        // gets deviceTime 10.
                        for (int i = 0; i < back.getDeviceAutoTrack().size(); i++) {
                            AutoRecordBean bean = new AutoRecordBean();
                            bean.number = Integer.valueOf(back.getDeviceAutoTrack().get(i).getNumber());
                            bean.mileage = Integer.valueOf(back.getDeviceAutoTrack().get(i).getMileage());
                            bean.carbonEmission = Integer.valueOf(back.getDeviceAutoTrack().get(i).getCarbonEmission());
                            bean.consumption = Integer.valueOf(back.getDeviceAutoTrack().get(i).getConsumption());
                            bean.deviceTime = 10;
                            beanList.add(bean);
                        }
                        // Server records are appended after device records, so a server record
                        // with the same number replaces the device one in sortRemoveRepetion.
                        getView().showServiceRecordList(sortRemoveRepetion(beanList), back.getRefreshFlag());
                    } else if (localList.size() == 0) {
                        getView().toNoMessage();
                    } else {
                        getView().showLocationList(localList);
                    }
                }, e -> {
                    getView().hideDialog();
                    ApiException exception = (ApiException) e;
                    // When responseErrorCode returns false, handling stops with no further view
                    // call; otherwise device records are shown if any exist, else the error
                    // message.
                    if (!ResultErrorCode.responseErrorCode((Activity) context, e))
                        return;
                    if (localList.size() == 0) {
                        if (getView() != null) {
                            getView().requestByNetWorkFail(exception.getDisplayMessage());
                        }
                    } else {
                        getView().showLocationList(localList);
                    }
                }));
    }

    /**
     * 发送获取自动轨迹记录指令
     */
    @Override
    public void sendGetTrackMessageCmd() {
        getView().showDialog();
        mCurrentCmdMessage = 52;
        // The package carries no payload, only command 52 and the current command number;
        // startTimer then bounds the wait for the reply.
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 52,
                new CarPackage(52, null, CarCmdFlag.getCmdNo())));
        startTimer(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CmdRevEvent msg) {
        // Only replies to command 52 are handled, and their payload is cast to a list of
        // AutoRecordBean.
        if (msg.object.cmd == 52) {
            isTimeStart = false;
            TimerUtil.getInstance().cancel();
            // An empty device list leaves localList and beanList unchanged, so earlier device
            // records stay as the fallback.
            if (((List<AutoRecordBean>) msg.object.object).size() != 0) {
                localList = (List<AutoRecordBean>) msg.object.object;
                beanList.addAll(localList);
            }
            getMessageForNet(page);
        }
    }

    @Override
    public void startTimer(final Context context) {
        // A countdown already running is left alone, so repeated sends share one timeout.
        if (isTimeStart) {
            return;
        }
        countDownTimer = 5;
        TimerUtil.getInstance().startRecyle(context, new TimerUtil.onTimerListener() {
            @Override
            public void schedule() {
                // Starting from 5, ticks decrement to 4, 3, 2, 1, 0 and -1; the seventh tick sees
                // a negative value, cancels the timer and falls back to the server request.
                if (countDownTimer < 0) {
                    isTimeStart = false;
                    TimerUtil.getInstance().cancel();
                    getMessageForNet(page);
                    return;
                }
                countDownTimer--;
            }
        });
        isTimeStart = true;
    }

    /**
     * Keys records by number in a HashMap, so the last record with a given number wins: numbers
     * [3, 5, 3] give two beans, keeping the second 3. The output order follows HashMap iteration,
     * not input order.
     */
    public List<AutoRecordBean> sortRemoveRepetion(List<AutoRecordBean> beansList) {
        HashMap<Integer, AutoRecordBean> mapList = new HashMap<>();
        for (AutoRecordBean bean : beansList) {
            //如果存在相同key，后面的数据会覆盖掉前面的数据
            mapList.put(bean.number, bean);
        }
        List<AutoRecordBean> returnBean = new ArrayList<>();
        Iterator<Map.Entry<Integer, AutoRecordBean>> iterator = mapList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AutoRecordBean> entry = iterator.next();
            AutoRecordBean bean = entry.getValue();
            returnBean.add(bean);
        }
        return returnBean;
    }

    public int setCmdNo(String cmdNo) {
        // Converts the string to bytes with strToBytesByBig and back to an int with
        // bytesToIntByBig, passing 2.
        return ByteUtils.bytesToIntByBig(ByteUtils.strToBytesByBig(cmdNo), 2);
    }

}
