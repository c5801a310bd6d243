/*
 * Device list adapter with the same row treatment as the search list. Each row shows a shadowed
 * card, the device name, the serial sn, and a type-based picture. Card taps are throttled with
 * RxBinding's throttleLatest over one second, observed on the main thread, and handed to the
 * OnDeviceClick listener if one is set.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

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

public class SearchPartAdapter extends BaseQuickAdapter<OKAIDevice, BaseViewHolder> {

    private Context mContext;
    /**
     * Stays null until setOnItemListener runs, and taps are ignored until then.
     */
    private OnDeviceClick mOnItemListener;

    public SearchPartAdapter(int layoutResId, @Nullable List<OKAIDevice> data, Context context) {
        super(layoutResId, data);
        mContext = context;
    }

    public void setOnItemListener(OnDeviceClick onItemListener) {
        mOnItemListener = onItemListener;
    }

    public interface OnDeviceClick {
        void onItemClick(OKAIDevice device);
    }

    @Override
    protected void convert(BaseViewHolder helper, OKAIDevice item) {
        // The shadow configuration is rebuilt on every bind from the context's colour resources,
        // with fixed radius and offsets.
        ShadowConfig.Builder item_shadow = new ShadowConfig.Builder()
                .setColor(mContext.getResources().getColor(R.color.car_check_show_bg))
                .setShadowColor(mContext.getResources().getColor(R.color.shadow))
                .setRadius(45)
                .setOffsetX(4)
                .setOffsetY(8);
        ShadowHelper.setShadowBgForView(helper.getView(R.id.cl_item), item_shadow);
        // tv_name takes the wrapped device's name, while tv_mac is filled with the serial field
        // sn.
        helper.setText(R.id.tv_name, item.device.getName());
        helper.setText(R.id.tv_mac,  item.sn);
        DeviceNameConversionUtils.showNameToPicture(item.type, (ImageView) helper.getView(R.id.iv_car));
        // Every bind adds a fresh subscription on the card, capturing the item bound in that pass.
        // Repeated taps within a second are reduced to the first and at most the latest.
        RxView.clicks(helper.getView(R.id.cl_item))
                .throttleLatest(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Unit>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Unit unit) {
                        // The listener is looked up when the tap is delivered, not at bind time.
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
