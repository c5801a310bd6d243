package com.elrofen.baseapp.mvp.view;

/**
 * View side of the app's MVP screens. The contracts add their own callbacks on top of these.
 */
public interface BaseView {

    /**
     * A failed request: the server's or the network layer's code and its message.
     */
    void showError(int errorCode, String msg);

    void complete();
}
