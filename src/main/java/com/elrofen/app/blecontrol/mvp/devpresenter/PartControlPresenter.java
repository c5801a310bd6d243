package com.elrofen.app.blecontrol.mvp.devpresenter;

import android.content.Context;

import com.elrofen.app.blecontrol.bean.event.helemetevent.CmdHelemetReportEvent;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.analysis.helemet.HelmetAnalysis;

import org.greenrobot.eventbus.EventBus;

/**
 * BLE control for the helmet (device type 2). The link works as the knapsack's; the helmet's
 * channels are 00002c05 (commands) and 00002c06 (reports), directly or through the car, and its
 * replies are parsed by HelmetAnalysis.
 */
public class PartControlPresenter extends KnapControlPresenter {

    public PartControlPresenter() {}

    public PartControlPresenter(Context context, OKAIDevice device) {
        super(context, device);
        COMMON_CHANNEL = "00002c05-0000-1000-8000-00805f9b34fb";
        REPORT_CHANNEL = "00002c06-0000-1000-8000-00805f9b34fb";
    }

    /**
     * Type 1 (a reply) becomes a CmdRevEvent, type 2 (a report) a CmdHelemetReportEvent.
     */
    @Override
    protected void dealRevData(String channel, String revData) {
        String data = revData.replace("\r\n", "");
        RevResult result = new HelmetAnalysis(channel, data).analysis();
        if (result == null || result.result == -1) {
            return;
        }
        if (result.type == 1) {
            dealACKData(data, result);
        } else if (result.type == 2) {
            dealReportData(data, result);
        }
    }

    @Override
    protected void dealReportData(String data, RevResult result) {
        EventBus.getDefault().post(new CmdHelemetReportEvent(data, result));
    }
}
