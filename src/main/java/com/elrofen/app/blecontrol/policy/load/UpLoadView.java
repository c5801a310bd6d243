package com.elrofen.app.blecontrol.policy.load;

import com.elrofen.app.blecontrol.mvp.presenter.UploadPresenter;

/**
 * The side of an upload that hands its results to an UploadPresenter.
 */
public interface UpLoadView {

    void setPresenter(UploadPresenter presenter);
}
