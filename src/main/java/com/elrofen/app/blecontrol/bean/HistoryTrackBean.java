/*
 * A row for a multi-type list. Group rows (itemType 0) carry a time and totalMillage, and child
 * rows (itemType 1) carry one TrackBean. The matching constructor fills only its own fields; the
 * single-argument constructor sets itemType alone.
 */
package com.elrofen.app.blecontrol.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class HistoryTrackBean implements MultiItemEntity {
    public TrackBean trackRecord;
    public long time;
    public long totalMillage;
    private int itemType;

    public static int HistoryTrackBeanGroup = 0;
    public static int HistoryTrackBeanChildren = 1;


    public HistoryTrackBean(final int itemType, final TrackBean trackRecord) {
        this.itemType = itemType;
        this.trackRecord = trackRecord;
    }

    /**
     * The int millage is widened into the long totalMillage.
     */
    public HistoryTrackBean(final int itemType, final long time, final int millage) {
        this.itemType = itemType;
        this.time = time;
        this.totalMillage = millage;
    }

    public HistoryTrackBean(final int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
