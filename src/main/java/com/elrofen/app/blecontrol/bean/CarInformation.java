package com.elrofen.app.blecontrol.bean;

import android.os.Parcel;

import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;

import java.util.List;

/**
 * The older screens' answer to the user's vehicle list (HttpManager code 150): e is 0 on success,
 * -1 for bad parameters; data.data holds one row per vehicle, a DeviceMessageBean as the device
 * list shows it.
 */
public class CarInformation {

    private int e;
    private String msg;
    private DataBeanX data;

    public int getE() {
        return e;
    }

    public String getMsg() {
        return msg;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean extends DeviceMessageBean {

            protected DataBean(Parcel in) {
                super(in);
            }
        }
    }
}
