/*
 * Pairs a Presenter that captures an image from an AMap, loads, uploads and deletes a local file,
 * and updates or deletes database records with a View for route points, dialogs, missing file or
 * route, route failure and finishing the page. The file operations all take a localFileName
 * String.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.elrofen.app.blecontrol.bean.TrackBean;
import com.elrofen.app.blecontrol.bean.track.TrackRecord;
import com.elrofen.baseapp.mvp.view.BaseView;

import java.util.List;

public class RidingContract {

    public interface Presenter {

        void shotImgFile(AMap mAmap, String localFileName, boolean isUpdateSql);

        void loadFile(String localFileName);

        /**
         * uploadFile takes the TrackBean and pairKey along with the localFileName used by
         * shotImgFile, loadFile and deleteFile.
         */
        void uploadFile(Context context, TrackBean trackBean, String pairKey, String localFileName);

        void deleteFile(String localFileName);

        /**
         * All three arguments are Strings, so the compiler cannot catch mPeriod and period being
         * swapped.
         */
        void upDateDateBase(String mAccount, String mPeriod, String period);

        void deleteSql(Context context, TrackBean trackBean);
    }

    public interface View extends BaseView {
        /**
         * Points and records arrive as two separate lists.
         * RouteDetailsActivityContract.View.getRoutePoint has the same signature.
         */
        void getRoutePoint(List<LatLng> ltns, List<TrackRecord> trackRecords);

        void showDialog();

        void hideDialog();

        void getNoFile();

        void getNoDateRoute();

        void getRouteFail();

        void finishPage();


    }

}
