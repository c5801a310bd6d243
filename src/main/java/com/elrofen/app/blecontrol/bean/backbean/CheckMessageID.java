package com.elrofen.app.blecontrol.bean.backbean;

import java.util.List;

/**
 * The item results of one self-check, by group.
 */
public class CheckMessageID {

    private List<CarCheckInfoBean> carCheckInfo;

    public List<CarCheckInfoBean> getCarCheckInfo() {
        return carCheckInfo;
    }

    /**
     * A group of checked items: "1" power, "2" battery, "3" electronic control.
     */
    public static class CarCheckInfoBean {

        private String id;
        private List<ResultBean> result;

        public String getId() {
            return id;
        }

        public List<ResultBean> getResult() {
            return result;
        }

        /**
         * One checked item and its result code as the check reported it.
         */
        public static class ResultBean {

            private String name;
            private String result;

            public String getName() {
                return name;
            }

            public String getResult() {
                return result;
            }
        }
    }
}
