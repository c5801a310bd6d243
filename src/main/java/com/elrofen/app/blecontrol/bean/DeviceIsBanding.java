package com.elrofen.app.blecontrol.bean;

/**
 * The older screens' answer to a bind query: e is 0 on success; data.result 1 means the device is
 * bound to this user and data.pwd is its Bluetooth password.
 */
public class DeviceIsBanding {

    private int e;
    private String msg;
    private DataBean data;

    public int getE() {
        return e;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int result;
        private String pwd;

        public int getResult() {
            return result;
        }

        public String getPwd() {
            return pwd;
        }
    }
}
