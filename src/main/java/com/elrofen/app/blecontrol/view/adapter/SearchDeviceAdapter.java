/*
 * Lists devices in a BaseQuickAdapter. Each row gets a shadowed card background, the device's name
 * and serial, and a picture chosen from its type. A tap on the card reaches the listener set
 * through setOnItemListener. Taps go through RxBinding with throttleLatest over one second on the
 * main thread: the first passes at once, and at most the latest of any further taps in the window
 * follows it.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jakewharton.rxbinding3.view.RxView;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class SearchDeviceAdapter extends BaseQuickAdapter<OKAIDevice, BaseViewHolder> {
    private Context mContext;

    public SearchDeviceAdapter(int layoutResId,  List<OKAIDevice> data, Context context) {
        super(layoutResId, data);
        mContext = context;
    }

    /**
     * Null until setOnItemListener is called; taps are dropped while it is null.
     */
    private OnDeviceClick mOnItemListener;

    public void setOnItemListener(OnDeviceClick onItemListener) {
        mOnItemListener = onItemListener;
    }

    public interface OnDeviceClick {
        void onItemClick(OKAIDevice device);
    }

    @Override
    protected void convert(BaseViewHolder helper, OKAIDevice item) {
        // The same shadow settings are built on every bind, using the adapter context's colour
        // resources.
        ShadowConfig.Builder item_shadow = new ShadowConfig.Builder()
                .setColor(mContext.getResources().getColor(R.color.car_check_show_bg))
                .setShadowColor(mContext.getResources().getColor(R.color.shadow))
                .setRadius(45)
                .setOffsetX(4)
                .setOffsetY(8);
        ShadowHelper.setShadowBgForView(helper.getView(R.id.cl_item), item_shadow);
        // The name comes from the wrapped device object, and the tv_mac view shows the serial
        // field sn.
        helper.setText(R.id.tv_name, item.device.getName());
        helper.setText(R.id.tv_mac,  item.sn);
        DeviceNameConversionUtils.showNameToPicture(item.type, (ImageView) helper.getView(R.id.iv_car));
        // Each bind subscribes a new tap stream on the card. Each stream captures the item bound
        // in that pass.
        RxView.clicks(helper.getView(R.id.cl_item))
                .throttleLatest(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Unit>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Unit unit) {
                        // The listener is read when the tap arrives, so one set after binding
                        // still receives it.
                        if (null != mOnItemListener){
                            mOnItemListener.onItemClick(item);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
