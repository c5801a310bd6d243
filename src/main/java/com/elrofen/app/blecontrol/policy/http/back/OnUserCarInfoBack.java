/*
 * Delivers the parsed list of vehicles, or an error code and message on failure.
 */
package com.elrofen.app.blecontrol.policy.http.back;

import com.elrofen.app.blecontrol.bean.CarInformation;

import java.util.List;

/**
 * Answer of UserHttpManager.requestGetUserCarInfo: the user's vehicles.
 */
public interface OnUserCarInfoBack {
    void backSuccess(List<CarInformation.DataBeanX.DataBean> data);

    void backFail(int code, String msg);
}
