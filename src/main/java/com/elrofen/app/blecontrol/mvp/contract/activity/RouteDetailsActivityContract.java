/*
 * Pairs a Presenter that resolves a file path, downloads a route file, fetches it from a server or
 * reads it from SQL with a View that receives route points or a failure.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import com.amap.api.maps.model.LatLng;
import com.elrofen.app.blecontrol.bean.track.TrackRecord;
import com.elrofen.baseapp.mvp.view.BaseView;

import java.util.List;

public class RouteDetailsActivityContract {

    public interface Presenter {

        void getLoadFilePath(String fileBucketPath);

        void downLoadFile(String localFilePath);

        void getRouteFileByServer(String fileBucketPath);

        /**
         * Takes no arguments, unlike the path and server methods that take a path String.
         */
        void getRouteBySql();
    }

    public interface View extends BaseView {

        /**
         * Takes LatLng points and TrackRecord entries as two lists, the same as
         * RidingContract.View.getRoutePoint.
         */
        void getRoutePoint(List<LatLng> ltns, List<TrackRecord> trackRecords);

        void getRouteFail();

        void showDialog();

        void hideDialog();
    }

}
