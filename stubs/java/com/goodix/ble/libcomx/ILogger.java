package com.goodix.ble.libcomx;

/**
 * Stand-in of the Goodix DFU library's logger interface (the vendor AAR is not served).
 */
public interface ILogger {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable t);
}
