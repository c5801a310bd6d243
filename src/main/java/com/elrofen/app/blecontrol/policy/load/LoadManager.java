/*
 * Tracks file downloads run by DownloadServer and relays their progress on EventBus. init builds
 * the single instance once, and its constructor registers a broadcast receiver. startLoad,
 * stopLoad and delLoad record the FileInfo by url in mapLoad, then send DownloadServer a start,
 * stop or end intent. Each result broadcast replaces the stored FileInfo with the newest one and
 * posts an OnLoadEvent whose code names the stage, from 0 for init to 6 for finish; delete and
 * finish drop the url from the map. getInstance returns null before init, and destory unregisters
 * the receiver.
 */
package com.elrofen.app.blecontrol.policy.load;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.elrofen.app.blecontrol.policy.load.event.OnLoadEvent;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.downloadlib.bean.FileInfo;
import com.elrofen.downloadlib.server.DownloadServer;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoadManager {

    /**
     * Null until init runs; getInstance returns it as is.
     */
    private static LoadManager loadManager;

    /**
     * Held for the manager's lifetime to start the service and register the receiver. The Context
     * from the first init call is kept, and later init calls ignore theirs.
     */
    private Context mContext;

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each building an instance and registering a
     * second receiver.
     */
    public static void init(Context context) {
        if (loadManager == null) {
            synchronized (LoadManager.class) {
                if (loadManager == null) {
                    loadManager = new LoadManager(context);
                }
            }
        }
    }

    public static LoadManager getInstance() {
        return loadManager;
    }

    /**
     * Registers the receiver at once, so results broadcast after init are heard even before any
     * download starts here.
     */
    private LoadManager(Context context) {
        mContext = context;
        registerLoad();
    }

    /**
     * Maps a url to the latest FileInfo seen for that download. Only urls in this map get events
     * for init, progress, stop, failure and finish.
     */
    private Map<String, FileInfo> mapLoad = new HashMap<>();

    /**
     * 开始下载
     */
    public void startLoad(FileInfo info) {
        // A null info is ignored, and no service call is made.
        if (info == null) {
            return;
        }
        // Adds the url only if it is absent, so an entry already updated by a broadcast is not
        // overwritten; the intent still carries the caller's info.
        FileInfo fileInfo = mapLoad.get(info.url);
        if (fileInfo == null) {
            mapLoad.put(info.url, info);
        }
        // An explicit intent to DownloadServer; the action string tells it what to do with
        // file_info.
        Intent intent = new Intent(mContext, DownloadServer.class);
        intent.setAction("com.elrofen.download.start");
        intent.putExtra("file_info", info);
        mContext.startService(intent);
    }

    /**
     * 停止下载
     */
    public void stopLoad(FileInfo info) {
        if (info == null) {
            return;
        }
        // Stopping an unknown url also starts tracking it, so its later stop broadcast posts an
        // event.
        FileInfo fileInfo = mapLoad.get(info.url);
        if (fileInfo == null) {
            mapLoad.put(info.url, info);
        }
        Intent intent = new Intent(mContext, DownloadServer.class);
        intent.setAction("com.elrofen.download.stop");
        intent.putExtra("file_info", info);
        mContext.startService(intent);
    }

    /**
     * 删除下载
     */
    public void delLoad(FileInfo info) {
        if (info == null) {
            return;
        }
        // As in startLoad; the delete result removes the entry again.
        FileInfo fileInfo = mapLoad.get(info.url);
        if (fileInfo == null) {
            mapLoad.put(info.url, info);
        }
        Intent intent = new Intent(mContext, DownloadServer.class);
        intent.setAction("com.elrofen.download.end");
        intent.putExtra("file_info", info);
        mContext.startService(intent);
    }

    /**
     * Prevents a second registration, and lets unRegisterLoad skip unregistering a receiver that
     * is not registered, which would throw IllegalArgumentException.
     */
    private boolean isRegister = false;

    private void registerLoad() {
        if (!isRegister) {
            isRegister = true;
            // One filter covers all seven result actions the switch below handles.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.elrofen.download.result.init");
            filter.addAction("com.elrofen.download.result.init.fail");
            filter.addAction("com.elrofen.download.result.load.part");
            filter.addAction("com.elrofen.download.result.load.stop");
            filter.addAction("com.elrofen.download.result.load.delete");
            filter.addAction("com.elrofen.download.result.load.fail");
            filter.addAction("com.elrofen.download.result.finish");
            // From Android 14 on, an app receiver must say whether other apps may reach it. Before
            // 13, the manifest's signature permission keeps other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(receiver, filter, mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
    }

    private void unRegisterLoad() {
        if (isRegister) {
            // The flag is cleared first, so a repeated destory call does nothing.
            isRegister = false;
            mContext.unregisterReceiver(receiver);
        }
    }

    /**
     * After this no OnLoadEvent is posted. The singleton is never reset, so init will not build it
     * again or register a new receiver.
     */
    public void destory() {
        unRegisterLoad();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Broadcasts without an action are dropped.
            if (StringUtils.isEmpty(action)) {
                return;
            }
            // Stays null when a case finds nothing to report, and then nothing is posted.
            OnLoadEvent load = null;
            switch (action) {
                case "com.elrofen.download.result.init": {
                    FileInfo fileInfo = intent.getParcelableExtra("file_info");
                    // A missing file_info returns at once, in every case below.
                    if (fileInfo == null) {
                        return;
                    }
                    // Results for urls this manager never recorded are ignored; for example, a
                    // progress broadcast for a download started elsewhere posts nothing.
                    if (mapLoad.containsKey(fileInfo.url)) {
                        FileInfo info = mapLoad.get(fileInfo.url);
                        if (info != null) {
                            mapLoad.put(info.url, fileInfo);
                            // Code 0 is init; the other cases use 1 init fail, 2 part, 3 stop, 4
                            // delete, 5 load fail and 6 finish.
                            load = new OnLoadEvent(0, fileInfo);
                        }
                    }
                }
                break;
                case "com.elrofen.download.result.init.fail": {
                    FileInfo fileInfo = intent.getParcelableExtra("file_info");
                    if (fileInfo == null) {
                        return;
                    }
                    if (mapLoad.containsKey(fileInfo.url)) {
                        FileInfo info = mapLoad.get(fileInfo.url);
                        if (info != null) {
                            mapLoad.put(info.url, fileInfo);
                            load = new OnLoadEvent(1, fileInfo);
                        }
                    }
                }
                break;
                case "com.elrofen.download.result.load.part": {
                    FileInfo fileInfo = intent.getParcelableExtra("file_info");
                    if (fileInfo == null) {
                        return;
                    }
                    FileInfo info = null;
                    if (mapLoad.containsKey(fileInfo.url)) {
                        info = mapLoad.get(fileInfo.url);
                        if (info != null) {
                            // Fires on every part broadcast, so subscribers receive a stream of
                            // progress events, each carrying the newest FileInfo.
                            mapLoad.put(info.url, fileInfo);
                            load = new OnLoadEvent(2, fileInfo);
                        }
                    }
                }
                break;
                case "com.elrofen.download.result.load.stop": {
                    FileInfo fileInfo = intent.getParcelableExtra("file_info");
                    if (fileInfo == null) {
                        return;
                    }
                    if (mapLoad.containsKey(fileInfo.url)) {
                        FileInfo info = mapLoad.get(fileInfo.url);
                        if (info != null) {
                            mapLoad.put(info.url, fileInfo);
                            load = new OnLoadEvent(3, fileInfo);
                        }
                    }
                }
                break;
                case "com.elrofen.download.result.load.delete": {
                    FileInfo fileInfo = intent.getParcelableExtra("file_info");
                    if (fileInfo == null) {
                        return;
                    }
                    if (mapLoad.containsKey(fileInfo.url)) {
                        FileInfo info = mapLoad.get(fileInfo.url);
                        if (info != null) {
                            // Delete ends tracking; a later startLoad for the same url adds it
                            // back.
                            mapLoad.remove(info.url);
                            load = new OnLoadEvent(4, fileInfo);
                        }
                    } else {
                        // Unlike the other results, a delete is reported even for a url that is
                        // not in the map.
                        load = new OnLoadEvent(4, fileInfo);
                    }
                }
                break;
                case "com.elrofen.download.result.load.fail": {
                    FileInfo fileInfo = intent.getParcelableExtra("file_info");
                    if (fileInfo == null) {
                        return;
                    }
                    if (mapLoad.containsKey(fileInfo.url)) {
                        FileInfo info = mapLoad.get(fileInfo.url);
                        if (info != null) {
                            mapLoad.put(info.url, fileInfo);
                            load = new OnLoadEvent(5, fileInfo);
                        }
                    }
                }
                break;
                case "com.elrofen.download.result.finish": {
                    FileInfo fileInfo = intent.getParcelableExtra("file_info");
                    if (fileInfo == null) {
                        return;
                    }
                    if (mapLoad.containsKey(fileInfo.url)) {
                        FileInfo info = mapLoad.get(fileInfo.url);
                        if (info != null) {
                            // Finish also drops the entry, so later broadcasts for that url are
                            // ignored until it is started again.
                            mapLoad.remove(info.url);
                            load = new OnLoadEvent(6, fileInfo);
                        }
                    }
                }
                break;
            }
            if (load != null) {
                // Posted on the default EventBus, so every registered subscriber to OnLoadEvent
                // receives it.
                EventBus.getDefault().post(load);
            }
        }
    };
}
