/*
 * Contract for a track recorder: set a path, open a new file, append record lists, stop, and ask
 * whether recording is still active.
 */
package com.elrofen.app.blecontrol.policy.map;

import com.elrofen.app.blecontrol.bean.track.TrackRecord;

import java.util.List;

public interface ITrackSet {

    void init(String localPath);//保存文件路径

    boolean isRecording();//是否还在记录

    void recordRouteInfo(List<TrackRecord> routeInfoList);

    void stopRecord(List<TrackRecord> routeInfoList);//停止记录

    void createNewFile(String localPath);
}
