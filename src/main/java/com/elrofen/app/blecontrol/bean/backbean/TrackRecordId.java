package com.elrofen.app.blecontrol.bean.backbean;

/**
 * Reply to queryTrackById, which nothing in the app calls, so no field of it is read.
 */
public class TrackRecordId {
}
