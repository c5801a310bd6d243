/*
 * Declares the largest MVP contract of the set: a vehicle screen that scans, connects, sends lock,
 * light, drive-mode and activation commands, reads firmware versions and location, and handles
 * binding and activation requests. View holds the presenter's callbacks, Presenter holds the calls
 * the screen makes, and CarControlView is a separate interface for the per-model control panel.
 * Unlike the other two, CarControlView does not extend BaseView. Version data reaches the view as
 * HardVersion objects, and the device list as DeviceMessageBean lists.
 */
package com.elrofen.app.blecontrol.mvp.contract.fragment;

import android.content.Context;
import android.location.Address;

import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.backbean.HardVersion;
import com.elrofen.app.blecontrol.bean.backbean.TrackRecordList;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.baseapp.mvp.view.BaseView;

import java.util.List;

public class VechicleControlContract {
    public interface View extends BaseView {
        void hideDialog();

        void showDialog(String message);

        void showTitleAndPower();

        void showTotalMillageAndSurplusAndPower();

        void showCarStatus();

        void showCarInfo();

        void updateMillageUnit();

        void getH5UrlSuccessful(String s);

        void updateSuccessful();

        void modifySuccess();

        void connectSuccessful();

        void connectFail();

        void lockSuccess(int cmd);

        /**
         * Receives a single nested track bean, not the whole TrackRecordList.
         */
        void getHistoryTrack(TrackRecordList.DayDeviceTrackInfosBean.DeviceTracksBean mDeviceTrack);

        void getScanResult(OKAIDevice okDevice);

        void disConnect();

        void getScanConnect();

        void getUserDateSuccessful();

        void sendMessageTimerOut(int cmd);

        void happenSwitchCarEvent();

        void showDeviceImg(String isOwner);

        void gotoSTUploadActivity(HardVersion hardVersion);

        void gotoStUploadFail();

        void showSTDialog();

        void getCarScore(int score);

        /**
         * Latitude and longitude are boxed Float values, so an implementation can receive null for
         * either.
         */
        void showMapInformation(Float latitude, Float longitude, String address);

        void freshControlPage(List<DeviceMessageBean> deviceList);

        void showHardUpdateDialog(List<HardVersion> hardVersionList);

        void showForcedActivate();

        void forcedActivateSuccess();

        void forcedActivateFailed();

        void requestBangdingSuccessful();

        void requestActivateSuccess();

        /**
         * The status code comes with the error text so the view can branch on the code instead of
         * parsing the message.
         */
        void requestActivateFailed(int statusCode, String errorDesc);

        void showSetDeviceColor(String deviceColor);
    }

    public interface Presenter {
        void startScaning(Context context);

        void startSTScaning(Context context);

        void startTimer(Context context);

        void stopSTScaning();

        void updateDeviceLocation();

        void stopScaning();

        /**
         * This overload takes a boolean refresh flag, while getUserCarDate below takes the flag as
         * a String together with a Context.
         */
        void getUserCarListDate(boolean isRefresh);

        void requestDeviceColor(String type);

        void getCarScore(Context context);

        void updateDeviceMessage();

        void goToConnect(Context context, OKAIDevice okDevice);

        void connectTimeout();

        void disConnect();

        void sendStartTimerSendConfigCmd();

        void stopSendConfigCmdTimer();

        void getHistoryRecourd(Context context);

        void sendSearchCar();

        void sendPowerRecycle();

        void sendForcedActivate(int cmd);

        void sendOpenCloseHeadLight(int flag);

        void sendOpenBatteryLock();

        void sendOtherLockCar();

        void sendES200AndES500LockCar();

        void updataDeviceTroubleMessage(String deviceId, String deviceNumber);

        void downLoadVideoCheck(String fileName);

        /**
         * The only method here that returns a value: it yields an android.location.Address
         * directly instead of going through a view callback.
         */
        Address getLocationInformation(Context context);

        void sendSetDriveMode(Context context, int driveMode);

        void getH5Url(String bleH5RequestUrl);

        void getBlueWareVersion();

        void getHardWareInfo();

        void getMcuVersionCode();

        void getUserCarDate(Context context, String isRefresh);

        void requestBanding(Context context, String deviceId, String bandingCode);

        void requestAuthBanding(Context context, String deviceId, String bandingCode);

        /**
         * Activation is keyed by the device id together with the IMEI and SIM number strings.
         */
        void requestActivate(String deviceId, String imei, String simNumber);
    }

    /**
     * Kept apart from View and not a BaseView, so it can be implemented by a control panel
     * separate from the fragment. It mixes click handlers with showFunction methods grouped by
     * model.
     */
    public interface CarControlView {
        void showUpDownPower();

        void showFunctionES800();

        void clickLock();

        void clickStartingUp();

        void showUpDownLock(boolean isOn);

        void clickPopBatteryLock();

        void clickShowSportsMode(boolean isOpen);

        void clickEnergyRecylce();

        void clickFindCar();

        void clickHeadLight();

        void showCarHeadLight();

        void clickshowDriveMode();

        void showFunctionES10();

        void showFunctionEA10();

        void showFunction520AndES20();

        void showFunction50BAndES500AndES200();
    }
}
