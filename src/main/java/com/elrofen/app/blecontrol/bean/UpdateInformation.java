package com.elrofen.app.blecontrol.bean;

import com.elrofen.app.blecontrol.bean.backbean.HardVersion;

import java.util.List;

/**
 * Server answer to a firmware update query (JSON): data.data lists one entry per firmware part,
 * newVersion "-1" when the part is up to date, isForce "Y" for a forced update. Each entry is a
 * HardVersion, as the update dialog shows it.
 */
public class UpdateInformation {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean extends HardVersion {

            private String newVersion;

            public String getNewVersion() {
                return newVersion;
            }
        }
    }
}
