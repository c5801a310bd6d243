/*
 * Handles removing a part's pairing from the current car and unbinding parts from the user's
 * account. removeDevicePair posts a command event and starts a 15-second timeout on a main-looper
 * Handler. onMessageEvent matches the reply against mCurrentCmd, cancels the timeout, and on
 * success calls toRelievePair to report the unpairing to the server. Replies arrive only between
 * attchView and detchView, so the view must be attached before removeDevicePair is called. Network
 * requests are delayed on the same Handler and their subscriptions are kept through addDisposable.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.device.carbean.ConnectBreakPari;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.activity.UnBindHelmetContract;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnBindHelmetPresenter extends BasePresenter<UnBindHelmetContract.View> implements UnBindHelmetContract.Presenter {


    /**
     * Used for string resources. It is cast to Activity in toRelievePair's error path, so it must
     * be an Activity whenever that path can run.
     */
    private Context mContext;
    private Handler mHandler;
    /**
     * Command id whose reply is awaited. It stays 0 until removeDevicePair runs, and
     * onMessageEvent acts only on 37, so replies that arrive earlier are ignored.
     */
    private int mCurrentCmd = 0;
    /**
     * Part being unpaired. onMessageEvent clears it after starting the server request, so a second
     * matching reply starts no second request.
     */
    private ConnectBreakPari mCurrentRemoveDevice;
    /**
     * Timeout action: hides the dialog and reports mCurrentCmd as timed out. A matching reply in
     * onMessageEvent removes it before it fires.
     */
    private Runnable mSendCmdOutRunnable = () -> {
        if (getView() != null) {
            getView().hideDialog();
            getView().sendMessageTimerOut(mCurrentCmd);
        }
    };

    public UnBindHelmetPresenter(Context context) {
        // Bound to the main looper, so the timeout and the delayed requests run on the UI thread
        // even if the presenter is built elsewhere.
        mHandler = new Handler(Looper.getMainLooper());
        this.mContext = context;
    }


    @Override
    public void attchView(UnBindHelmetContract.View view) {
        super.attchView(view);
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

    /**
     * Only creates a Handler when none exists. The constructor always sets one, so this normally
     * does nothing. When it does create one, the Handler uses the calling thread's looper.
     */
    public void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    @Override
    public void removeDevicePair(Context context, String name, String sn, String type) {
        if (getView() != null) {
            getView().showDialog(context.getString(R.string.remove_pair));
        }
        // The same entity is encoded into the CarPackage and kept in mCurrentRemoveDevice, so the
        // reply handler knows which part to unpair on the server.
        ConnectBreakPari carEntity = new ConnectBreakPari();
        carEntity.name = name;
        carEntity.sn = sn;
        carEntity.code = 0;
        carEntity.type = type;
        mCurrentRemoveDevice = carEntity;
        initHandler();
        // 37: remove-pair command
        mCurrentCmd = 37;
        EventBus.getDefault().post(new CmdSendEvent(
                new CarCmdFlag(), mCurrentCmd, new CarPackage(mCurrentCmd, carEntity, CarCmdFlag.getCmdNo())
        ));
        // Removing the pending timeout first means a repeated call restarts the 15000 ms window
        // instead of adding a second timeout.
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        mHandler.postDelayed(mSendCmdOutRunnable, 15 * 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CmdRevEvent cmdRevEvent) {
        // Runs on the main thread. Any reply whose cmd differs from mCurrentCmd is dropped.
        int cmd = cmdRevEvent.object.cmd;
        if (cmd == mCurrentCmd) {
            if (cmd == 37) {
                mHandler.removeCallbacks(mSendCmdOutRunnable);
                // A reply payload equal to the string "0" counts as failure and ends the flow. Any
                // other payload goes on to the server request.
                if (cmdRevEvent.object.object.equals("" + 0)) {
                    if (getView() != null) {
                        getView().hideDialog();
                        getView().toRemoveBindingFail(mContext.getString(R.string.car_close_pair_fialed));
                    }
                } else {
                    if (mCurrentRemoveDevice != null) {
                        // The server call pairs the part's type and sn with the sn of the car that
                        // OkDeviceManagerUtils currently holds.
                        toRelievePair(mCurrentRemoveDevice.type, mCurrentRemoveDevice.sn, OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
                        mCurrentRemoveDevice = null;
                    }
                }
            }
        }
    }

    @Override
    public void toRelievePair(String type, String deviceNo, String carSn) {
        if (getView() != null) {
            getView().showDialog(mContext.getResources().getString(R.string.please_later));
        }
        // The dialog appears at once, but the request is sent only after 2000 ms.
        mHandler.postDelayed(() -> {
            JsonObject requestBody = new JsonObject();
            requestBody.addProperty("deviceImei", carSn);
            requestBody.addProperty("partsCode",deviceNo);
            requestBody.addProperty("type",type);
            requestBody.addProperty("newVersion", true);
            addDisposable(RetrofitManager.getRequest().unpairDevice(requestBody)
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(response -> {
                        if (getView() != null) {
                            getView().hideDialog();
                            getView().toRelievePairSuccess();
                        }
                    }, e -> {
                        if (getView() != null) {
                            ApiException ex = (ApiException) e;
                            getView().hideDialog();
                            // Only when responseErrorCode returns true is the exception's display
                            // message passed to toRemoveBindingFail. Otherwise the handler returns
                            // after hiding the dialog.
                            boolean isHave = ResultErrorCode.responseErrorCode((Activity) mContext, e);
                            if (!isHave) {
                                return;
                            }
                            getView().toRemoveBindingFail(ex.getDisplayMessage());
                        }
                    }));
        }, 2000);

    }

    @Override
    public void toRemoveDeviceBinding(Context context, String imei, String partsCode) {
        if (getView() != null) {
            getView().showDialog(context.getResources().getString(R.string.please_later));
        }
        mHandler.postDelayed(() -> {
            JsonObject requestBody = new JsonObject();
            requestBody.addProperty("partsCode", partsCode);
            // The upload type is derived from imei, and only partsCode identifies the part in the
            // body. imei and partsCode are then returned to the view on success.
            requestBody.addProperty("type", DeviceNameConversionUtils.deviceUploadType(imei));
            addDisposable(RetrofitManager.getRequest().unBindUserParts(requestBody)
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(response -> {
                        if (getView() != null) {
                            getView().hideDialog();
                            getView().toRemoveBindingSuccessful(imei, partsCode);
                        }

                    }, e -> {
                        ApiException ex = (ApiException) e;
                        if (getView() != null) {
                            getView().hideDialog();
                            boolean isHave = ResultErrorCode.responseErrorCode((Activity) context, e);
                            if (!isHave) {
                                return;
                            }
                            getView().toRemoveBindingFail(ex.getDisplayMessage());
                        }
                    }));
        }, 2000);
    }

    @Override
    public void getUserCarListDate(Context context, boolean isFirst, boolean isLoadMore) {
        if (getView() != null) {
            getView().showDialog(context.getResources().getString(R.string.later));
        }
        // Fetches the car list after 1000 ms. isFirst and isLoadMore are passed unchanged to the
        // view, and on failure isFirst alone is passed.
        mHandler.postDelayed(() -> addDisposable(RetrofitManager.getRequest().getUserCarList()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(carList -> {
                    if (getView() != null) {
                        getView().hideDialog();
                        getView().getUserCarListSuccessful(carList, isFirst, isLoadMore);
                    }
                }, e -> {
                    if (getView() != null) {
                        getView().hideDialog();
                        getView().getUserCarListFail(isFirst);
                    }
                })), 1000);
    }

}
