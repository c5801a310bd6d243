/*
 * Resends queued commands on timeouts, driven by an Android Handler. Queue entries sit in listSend
 * in send order, and their payload bytes live in mSendData keyed by cmdStr. A single Runnable
 * calls nextSendCmd, which takes the head entry and either asks the listener to send it again and
 * moves it to the back, or reports a timeout once its attempts are used up. removeCmd drops a
 * command's data and its queue entry; if that entry was the head, the next one is handled at once.
 */
package com.elrofen.app.blecontrol.policy;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Description:这里只有只有请求超时的业务，没有其他的了
 */

public class CmdSendManager {
    private static final String TAG = "CmdSendManager";
    public interface OnMonitorListener {
        void cmdTimeOut(int cmd_id, byte[] data);

        void cmdNeedSend(int cmd_id, byte[] data);
    }

    private OnMonitorListener listener;
    final private boolean DEBUG = false;
    protected int TIME_OUT_NUM = 3;  //重发次数
    protected int TIME_INTERVAL = 3000;  //发送间隔时间
    /**
     * Built with the no-argument constructor, so the runnable runs on the Looper of the thread
     * that created this object.
     */
    private Handler sendHandler;

    private ArrayList<CmdSend> listSend = new ArrayList<CmdSend>();
    private Map<Integer, byte[]> mSendData = new HashMap<Integer, byte[]>();

    public void setOnMonitorListener(OnMonitorListener listener) {
        this.listener = listener;
    }

    public CmdSendManager() {
        initHandler();
    }


    private void initHandler() {
        if (null == sendHandler) {
            sendHandler = new Handler();
        }
        if (null == runnable) {

            runnable = new Runnable() {
                @Override
                public void run() {
                    nextSendCmd();
                }
            };
        }
    }

    class CmdSend {
        public CmdSend() {

        }

        int cmdId;
        int cmdStr;
        long sendTime = 0;
        long delay = 0;  //多久以后发送
        int count = 0;  //发送总数记录
    }

    private long checkTime = 0;
    Runnable runnable = null;

    /**
     * Cancels any pending run before posting, so at most one run is scheduled, and records
     * checkTime.
     */
    private void restSendCmd(long delayTime) {
        stopSendCmd();
        sendHandler.postDelayed(runnable, delayTime);
        checkTime = System.currentTimeMillis();
    }

    private void stopSendCmd() {
        if (null != sendHandler) {
            sendHandler.removeCallbacks(runnable);
        }
    }

    private void nextSendCmd() {
        CmdSend cmdSend = null;

        if (listSend.size() > 0) {
            cmdSend = listSend.get(0);
        }

        // An empty queue ends the cycle: nothing is posted again until the runnable is
        // rescheduled.
        if (null == cmdSend) {
            logi("指令队列已经没有数据了");
            sendHandler.removeCallbacks(runnable);
            return;
        }
        byte[] bytes = mSendData.get(cmdSend.cmdStr);

        // An entry whose data was already removed is discarded, and the next one is tried straight
        // away.
        if (null == bytes) {
            logi("指令池已经没有该指令的数据了");
            listSend.remove(0);
            nextSendCmd();
            return;
        }

        // With TIME_OUT_NUM at 3, an entry is resent when count is 0 and when it is 1, and it
        // times out on the third visit, when count is 2. Its delay is added to the following
        // entry's delay, and no further run is posted on this path.
        if (cmdSend.count >= (TIME_OUT_NUM - 1)) {
            logi("指令超时：" + cmdSend.cmdStr + " 发送时间：" + System.currentTimeMillis());
            if (listSend.size() > 1) {
                listSend.get(1).delay += cmdSend.delay;
            }
            mSendData.remove(cmdSend.cmdStr);
            listSend.remove(0);
            if (null != listener) {
                listener.cmdTimeOut(cmdSend.cmdId, bytes);
            }
        } else {
            cmdSend.sendTime = System.currentTimeMillis();
            cmdSend.count++;
            listSend.remove(0);
            listSend.add(cmdSend);
            logi("重发了指令：" + cmdSend.cmdStr + " 发送时间：" + cmdSend.delay);
            checkTime = System.currentTimeMillis();
            if (null != listener) {
                listener.cmdNeedSend(cmdSend.cmdId, bytes);
            }
            // The next run waits for this entry's own delay, even though the entry has just moved
            // to the back of the queue.
            sendHandler.postDelayed(runnable, cmdSend.delay);
        }

    }

    /**
     * Entries are matched by cmd_str only; cmd_id is not compared.
     */
    public synchronized void removeCmd(int cmd_str, int cmd_id) {
        mSendData.remove(cmd_str);
        int cmd_index = -1;
        for (int i = 0; i < listSend.size(); i++) {

            CmdSend cmdSend = listSend.get(i);
            if (cmdSend.cmdStr == cmd_str) {
                cmd_index = i;
                break;
            }
        }
        if (cmd_index != -1 && cmd_index < listSend.size()) {
            listSend.remove(cmd_index);
        }

        // Removing the head cancels its pending run and processes the new head immediately.
        if (cmd_index == 0) {
            sendHandler.removeCallbacks(runnable);
            nextSendCmd();
        }

    }

    private void logi(String msg) {
    }

    private void loge(String msg) {
    }

    private void logw(String msg) {
    }
}
