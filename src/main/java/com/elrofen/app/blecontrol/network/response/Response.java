package com.elrofen.app.blecontrol.network.response;

/**
 * The envelope every API reply comes in: a result code (200 = success), a message and the data.
 */
public class Response<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
