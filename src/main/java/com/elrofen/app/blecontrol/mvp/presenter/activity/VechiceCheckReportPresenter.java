/*
 * Captures the contents of a scrolling view as an image and saves it to the device gallery while a
 * progress dialog is shown. After a 2000 ms delay on the main thread it renders the view to a
 * bitmap, compresses it, saves it and reports success or failure to the view.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.core.widget.NestedScrollView;

import com.elrofen.app.blecontrol.mvp.contract.activity.VechiceCheckReportContract;
import com.elrofen.app.blecontrol.util.ScreenShot;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;

public class VechiceCheckReportPresenter extends BasePresenter<VechiceCheckReportContract.View>
        implements VechiceCheckReportContract.presenter {

    @Override
    public void toShot(final Context context, final NestedScrollView scrollView) {
        getView().showDialog();

        //延迟2秒后截图并保存到相册
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            Bitmap bitmap = ScreenShot.getBitmapByView(scrollView);
            Bitmap compressedBitmap = ScreenShot.compressImage(bitmap);

            boolean flag = ScreenShot.saveImageToGallery(context, compressedBitmap);
            // The dialog is dismissed before either outcome is reported, so both result callbacks
            // run with it hidden.
            getView().hideDialog();
            if (flag) {
                getView().shotSuccessful();
            } else {
                getView().shotFail();
            }
        }, 2000);

    }
}
