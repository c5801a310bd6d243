/*
 * Writes lists of track records to a file on a dedicated background thread that runs an Android
 * message loop. createNewFile stores the path, stops any running worker, starts a new one and
 * blocks until that worker has published its Handler in the shared volatile field. recordRouteInfo
 * and stopRecord only post messages to that Handler, so all writes happen on the worker in arrival
 * order. Message code 1 saves a list, 2 quits, and 3 saves and then quits.
 */
package com.elrofen.app.blecontrol.policy.map;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elrofen.app.blecontrol.bean.track.TrackRecord;
import com.elrofen.app.blecontrol.util.RecordFileUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class TrackLogPresenter implements ITrackSet {
    private String path;
    private int time = 0;
    private LogWirteThread logWriteThread;
    /**
     * Assigned by the worker thread and read by callers, hence volatile; each new worker replaces
     * it.
     */
    private volatile Handler handler;

    @Override
    public void init(String path) {
        this.path = path;
    }

    @Override
    public boolean isRecording() {
        if (logWriteThread == null) {
            return false;
        } else {
            // The worker creates its flag only inside run(), so a freshly started thread can
            // briefly have none; once its loop ends the flag reads false.
            return logWriteThread.isRecording == null ? false : logWriteThread.isRecording.get();
        }
    }

    /**
     * Starts a worker only when none exists; the path must already be set, because the thread
     * takes it at construction.
     */
    private void initRecordThread() {
        if (logWriteThread == null) {
            logWriteThread = new LogWirteThread(path);
            Log.i("记录线程初始化","线程初始化");
            logWriteThread.start();
            boolean interrupted = false;
            // Retries the wait after an interruption so the caller never goes on before the
            // handler exists, then restores the interrupt status.
            while (true) {
                try {
                    logWriteThread.ready.await();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

    }

    @Override
    public void recordRouteInfo(List<TrackRecord> routeInfoList) {
        Message message = new Message();
        message.what = 1;
        message.obj = routeInfoList;
        // handler is assigned inside the worker's run(); initRecordThread waits until it is set.
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void stopRecord(List<TrackRecord> routeInfoList) {
        if (logWriteThread == null) return;
        // A null or empty list sends code 2 to quit only; otherwise code 3 writes this final list
        // before quitting. Dropping the reference at once lets createNewFile start a fresh worker
        // without waiting for the old one to finish.
        if (routeInfoList == null || routeInfoList.size() == 0) {
            Message message = new Message();
            message.what = 2;
            message.obj = routeInfoList;
            if (handler != null) {
                handler.sendMessage(message);
            }
            logWriteThread = null;
        } else {
            Message message = new Message();
            message.what = 3;
            message.obj = routeInfoList;
            if (handler != null) {
                handler.sendMessage(message);
            }
            logWriteThread = null;
        }
    }

    @Override
    public void createNewFile(String localPath) {
        path = localPath;
        // Stops the old worker first, so its quit message reaches its own handler before the new
        // worker overwrites the shared field.
        if (logWriteThread != null) {
            stopRecord(null);
        }
        initRecordThread();
    }

    class LogWirteThread extends Thread {
        private String localPath;
        private AtomicBoolean isRecording;
        private final CountDownLatch ready = new CountDownLatch(1);

        public LogWirteThread(String localPath) {
            this.localPath = localPath;
        }

        @Override
        public void run() {
            super.run();
            Looper.prepare();
            // Set before the latch opens, so the flag exists by the time initRecordThread returns.
            isRecording = new AtomicBoolean();
            isRecording.set(true);
            Log.i("记录线程启动","线程启动");
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            Log.i("记录线程开始记录","开始记录");
                            saveLog((List<TrackRecord>) msg.obj);
                            break;
                        case 2:
                            Looper.myLooper().quit();
                            break;
                        case 3:
                            saveLog((List<TrackRecord>) msg.obj);
                            Looper.myLooper().quit();
                            break;
                    }
                }
            };
            // Released only after the handler is assigned, which is what initRecordThread waits
            // for.
            ready.countDown();
            // Blocks here, handling messages, until code 2 or 3 quits the looper.
            Looper.loop();
            Log.i("记录线程关闭","线程关闭");
            isRecording.set(false);

        }

        private void saveLog(List<TrackRecord> list) {
            if (list == null) return;
            Log.i("记录线程写进去的数据长度",""+list.size());
            // One saveData call per record, each with that record's toString text; a list of 3
            // records makes 3 calls with the same path.
            for (int i = 0; i < list.size(); i++) {
                Log.i("记录线程写进去的数据",""+list.get(i).toString());
                RecordFileUtils.saveData(localPath, list.get(i).toString().toString());
            }
        }
    }
}
