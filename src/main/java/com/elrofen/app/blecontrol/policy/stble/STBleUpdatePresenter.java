/*
 * Runs an over-the-air firmware update of a BLE board. startSTBleUpdate stores the firmware file
 * and device name, clears earlier scan state, attaches two ManagerListeners and starts a 10-second
 * scan. The discovery listener connects to a node whose advertisement matches the BlueNRG filter.
 * mOnConnected then reads the board's version and hands the node and file to FwUpgradeService.
 * mMessageReceiver.isUpgrading stops further nodes from being connected once one is chosen.
 * registerUpdateReceiver must run before the upload for its broadcasts to reach the receiver,
 * paired with unregisterUpdateReceiver.
 */
package com.elrofen.app.blecontrol.policy.stble;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.st.BlueSTSDK.Features.standardCharacteristics.StdCharToFeatureMap;
import com.st.BlueSTSDK.Manager;
import com.st.BlueSTSDK.Node;
import com.st.BlueSTSDK.Utils.BLENodeDefines;
import com.st.BlueSTSDK.Utils.CheckPermissionUtils;
import com.st.BlueSTSDK.Utils.ConnectionOption;
import com.st.BlueSTSDK.Utils.FwVersion;
import com.st.BlueSTSDK.Utils.advertise.AdvertiseFilter;
import com.elrofen.app.blecontrol.policy.stble.NRG.fwUpgrade.BlueNRGAdvertiseFilter;
import com.elrofen.app.blecontrol.policy.stble.NRG.fwUpgrade.feature.BlueNRGOTASupport;
import com.elrofen.app.blecontrol.policy.stble.STM32WB.fwUpgrade.feature.STM32OTASupport;
import com.elrofen.app.blecontrol.policy.stble.STM32WB.p2pDemo.Peer2PeerDemoConfiguration;
import com.elrofen.app.blecontrol.policy.stble.fwUpgradeConsole.UploadOtaFileActionReceiver;
import com.elrofen.app.blecontrol.policy.stble.fwUpgradeConsole.fwVersionConsole.FwVersionBoard;
import com.elrofen.app.blecontrol.policy.stble.fwUpgradeConsole.fwVersionConsole.FwVersionConsole;

import java.util.List;

public class STBleUpdatePresenter {
    private final static String TAG = "STBleUpdatePresenter";


    private Manager mManager;

    private  UploadOtaFileActionReceiver mMessageReceiver;
    private Node mNode;
    private Activity mActivity;
    /**
     * A non-null value means the version was already read, and loadFwVersionFromNode then returns
     * early; values arrive through postValue from the console callback.
     */
    private MutableLiveData<FwVersion> mFwVersion = new MutableLiveData<>();
    private ProgressBar mProgressBar;
    private TextView mTextView;
    private Uri mSelectedFw;
    private String mDeviceName;
    /**
     * Minimum firmware per board name, checked by setFwIncompatibilityFlag; a board whose name is
     * not listed is never compared.
     */
    private final static FwVersionBoard[] MIN_COMPATIBILITY_VERSION= {
            new FwVersionBoard("BLUEMICROSYSTEM2","",2,0,1),

    };

    /**
     * The receiver wraps the caller's listener but gets no broadcasts until registerUpdateReceiver
     * is called.
     */
    public STBleUpdatePresenter(Activity mActivity, UploadOtaFileActionReceiver.UploadFinishedListener listener) {

        this.mActivity = mActivity;
        mManager = Manager.getSharedInstance();
        mMessageReceiver = new UploadOtaFileActionReceiver(listener);
    }

    /**
     * Order matters: old nodes are cleared before listeners are added, and connected nodes are
     * dropped before the scan. Without a granted fine-location permission it returns with both
     * listeners attached and no scan started.
     */
    public void startSTBleUpdate(Uri fw,String deviceName){
        Log.i("进入到升级模式","deviceName");
        this.mSelectedFw = fw;
        this.mDeviceName = deviceName;
        resetNodeList();
        mManager.addListener(mUpdateDiscoverGui);
        NodeConnectionService.disconnectAllNodes(mActivity);
        mManager.addListener(listener);
        if(CheckPermissionUtils.hasBleOpenPermission(mActivity)){
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mManager.startDiscovery(10000,buildAdvertiseFilter());
        }
    }
    /**
     * The BlueNRG filter is built from mDeviceName, so a node this filter accepts carries the
     * BlueNRGAdvertiseInfo that onNodeDiscovered checks before connecting.
     */
    protected List<AdvertiseFilter> buildAdvertiseFilter() {
        List<AdvertiseFilter> filters = Manager.buildDefaultAdvertiseList();
        filters.add(new BlueNRGAdvertiseFilter(mDeviceName));
        return  filters;
    }

    /**
     * callback call when the device discovery change
     */
    private Manager.ManagerListener mUpdateDiscoverGui = new Manager.ManagerListener() {

        @Override
        public void onDiscoveryChange(Manager m, boolean enabled) {
            Log.d(TAG,"onDiscoveryChange " + enabled);
            // Listener cleanup is moved to the UI thread when the manager reports discovery as
            // stopped.
            if (!enabled) {
                mActivity.runOnUiThread(() -> stopNodeDiscovery());
            }
        }

        @Override
        public void onNodeDiscovered(Manager m, Node n) {
            Log.d(TAG,"onNodeDiscovered " + n.getTag());
        }
    };

    /**
     * Listeners are removed and discovery stopped only when the manager says it is no longer
     * discovering; during a running scan this call changes nothing.
     */
    public void stopNodeDiscovery(){
        Log.i(TAG,"stopNodeDiscovery:"+mManager.isDiscovering());
        if(!mManager.isDiscovering()){
            mManager.removeListener(mUpdateDiscoverGui);
            mManager.removeListener(listener);
            mManager.stopDiscovery();
        }
    }

    /**
     * Stops, resets and empties the manager's node list, so nodes from an earlier scan are not
     * reported again.
     */
    private void resetNodeList() {
        mManager.stopDiscovery();
        mManager.resetDiscovery();
        mManager.removeNodes();
    }



    /**
     * called when the manager discover a new node
     */
    private Manager.ManagerListener listener = new Manager.ManagerListener() {
        @Override
        public void onDiscoveryChange(Manager m, boolean enabled) {
            if (!enabled)
                //discovery ended: clean up the listeners on the ui thread
                mActivity.runOnUiThread(() -> stopNodeDiscovery());
        }

        @Override
        public void onNodeDiscovered(Manager m, Node node) {
            //get the content of the adv
            Log.i(TAG, "发现了一个设备：" + node.getName() + " mac:" + node.getDevice().getAddress());
            stopNodeDiscovery();
            // Set to true just before connecting, so nodes found after the first match are ignored
            // while an upgrade is under way.
            if (mMessageReceiver.isUpgrading){
                return ;
            }
            // connection option for a better connection
            ConnectionOption.ConnectionOptionBuilder builder = ConnectionOption.builder()
                    .resetCache(true)
                    .enableAutoConnect(false)
                    .setFeatureMap(STM32OTASupport.getOTAFeatures())
                    .setFeatureMap(BlueNRGOTASupport.getOTAFeatures())
                    .setFeatureMap(new StdCharToFeatureMap());
            if (Peer2PeerDemoConfiguration.isValidDeviceNode(node)) {
                builder = builder.setFeatureMap(Peer2PeerDemoConfiguration.getCharacteristicMapping());
            }

            ConnectionOption c = builder.build();

            // SensorTile.box nodes get no node server. An IllegalStateException from enabling it
            // is swallowed so the connection attempt still goes ahead.
            if (node.getType() != Node.Type.SENSOR_TILE_BOX) {
                try {
                    //enable the node server
                    node.enableNodeServer(BLENodeDefines.FeatureCharacteristics.getDefaultExportedFeature());
                }catch (IllegalStateException e) {
                }
            }
            Log.i(TAG,"准备连接");
            // Only nodes matched by the BlueNRG filter are connected; any other discovered node is
            // just logged.
            if (node.getAdvertiseInfo() instanceof BlueNRGAdvertiseFilter.BlueNRGAdvertiseInfo) {
                Log.i(TAG,"开始连接");
                mMessageReceiver.isUpgrading = true;
                startConnect(node,c);
            }
        }
    };



    /**
     * The state listener is added before connecting so the Connected change is seen. An already
     * connected node gets no connect call and waits for its next state change.
     */
    private void startConnect(Node node, ConnectionOption c) {
        node.addNodeStateListener(mOnConnected);
        if (!node.isConnected()) {
            NodeConnectionService.connect(mActivity, node, c);
        }
    }

    /**
     * Each step has its own catch, so a failing service disconnect, or mNode still null before any
     * connection, does not skip the direct disconnect.
     */
    public void disConnect(){
        try{
            mNode.removeNodeStateListener(mOnConnected);
            NodeConnectionService.disconnect(mActivity,mNode);
        }catch (Throwable e){

        }
        try {
            mNode.disconnect();
        }catch (Throwable e){

        }
    }

    /**
     * By the Comparable convention, a negative result means the board is older than the listed
     * minimum. For example 2.0.0 against BLUEMICROSYSTEM2 2.0.1 is negative and is only logged.
     */
    private void setFwIncompatibilityFlag(FwVersionBoard v) {
        for (FwVersionBoard l : MIN_COMPATIBILITY_VERSION) {
            if (v.getName().equals(l.getName())){
                int res= v.compareTo(l);
                if(res<0){
                    Log.i(TAG,"更新完成");
                }
            }
        }
    }
    /**
     * A one-shot read: the console listener stores and publishes the version, checks it against
     * the minimums, then removes itself so later replies are ignored. Nodes without a version
     * console are skipped.
     */
    public void loadFwVersionFromNode(Node n) {
        Log.d("LoadFwVersion","loadFw");
        if(mFwVersion.getValue()!=null)
            return;//already load
        Log.d("LoadFwVersion","loadFw2");
        //search if it is a version console
        FwVersionConsole console = FwVersionConsole.getFwVersionConsole(n);
        if(console!=null) {
            Log.d("LoadFwVersion","console!=null");
            //read the installed version
            console.setLicenseConsoleListener(
                    (fwConsole, fw_id, version) -> {
                        Log.d("LoadFwVersion","read " + version);
                        //store the version and publish
                        mFwVersion.postValue(version);
                        //if it is a board version check if it is compatible
                        if (version instanceof FwVersionBoard) {
                            FwVersionBoard boardFwVersion = (FwVersionBoard) version;
                            setFwIncompatibilityFlag(boardFwVersion);
                        }
                        //remove the license listener (one shot ask)
                        fwConsole.setLicenseConsoleListener(null);
                    });

            console.readVersion(1);
        }
    }
    /**
     * The firmware type id passed to the upload service is fixed at 0.
     */
    private int getSelectedFwType() {
        return 0;
    }


    /**
     * Fires for every state change of the node; only Connected registers the node with the manager
     * and starts the upload on the main thread.
     */
    private Node.NodeStateListener mOnConnected = (node, newState, prevState) -> {
        Log.e("fwUpgrade","State: " + newState);
        if (newState == Node.State.Connected) {
            Manager.getSharedInstance().addNode(node);
            //start the update
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // mNode is set only here, and both startUploadFile and disConnect depend on
                    // it.
                    mNode = node;
                    loadFwVersionFromNode(node);
                    Log.i(TAG,"连接成功");
                    Long startAddress = Long.valueOf(0);
                    int fwId = getSelectedFwType();
                    // The read started just above publishes through postValue, which lands after
                    // this runnable ends on the main thread. So this holds only a version cached
                    // earlier, or null.
                    FwVersion fwVersion = mFwVersion.getValue();

                    if (mSelectedFw != null) {
                        startUploadFile(mSelectedFw, fwId, startAddress, fwVersion);
                    } else {
                        Log.i(TAG,"Select a file to flash");
                    }
                }
            });
        }
    };

    /**
     * The upload runs in FwUpgradeService, starting at address 0 for the first upload; its
     * progress reaches mMessageReceiver only through the filter registered in
     * registerUpdateReceiver.
     */
    private void startUploadFile(Uri file, int fwId, long startAddress, FwVersion currentFw) {

        FwUpgradeService.startUploadService(mActivity, mNode, file, fwId, startAddress, currentFw);
    }

    /**
     * Uses the service's own action filter so the receiver gets the upload broadcasts; call it
     * before startSTBleUpdate and pair it with unregisterUpdateReceiver.
     */
    public void registerUpdateReceiver(){
        LocalBroadcastManager manager =
                LocalBroadcastManager.getInstance(mActivity);
        manager.registerReceiver(mMessageReceiver,
                FwUpgradeService.getServiceActionFilter());
    }
    public void unregisterUpdateReceiver(){
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mActivity);
        manager.unregisterReceiver(mMessageReceiver);
    }


}
