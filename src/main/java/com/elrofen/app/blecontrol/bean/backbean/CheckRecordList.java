package com.elrofen.app.blecontrol.bean.backbean;

import java.util.List;

/**
 * A vehicle's self-check records, newest first.
 */
public class CheckRecordList {

    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    /**
     * One self-check: its id, score and time ("yyyy-MM-dd HH:mm:ss").
     */
    public static class RecordsBean {

        private String id;
        private int score;
        private String dateline;

        public String getId() {
            return id;
        }

        public int getScore() {
            return score;
        }

        public String getDateline() {
            return dateline;
        }
    }
}
