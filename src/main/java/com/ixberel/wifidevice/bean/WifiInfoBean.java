package com.ixberel.wifidevice.bean;

import java.util.List;

/**
 * The camera networks found by a scan, passed around as Gson JSON.
 */
public class WifiInfoBean {
    private List<DataBean> beanList;

    public List<DataBean> getBeanList() {
        return beanList;
    }

    public void setBeanList(List<DataBean> beanList) {
        this.beanList = beanList;
    }

    /**
     * One network. rssi is a 0..100 level, connect tells whether the phone is on it now, previous
     * is the network id the phone was on before (-1 if none).
     */
    public static class DataBean {
        private String SSID;
        private boolean connect;
        private int rssi;
        private int previous = -1;

        public String getSSID() {
            return SSID;
        }

        public void setSSID(String SSID) {
            this.SSID = SSID;
        }

        public boolean isConnect() {
            return connect;
        }

        public void setConnect(boolean connect) {
            this.connect = connect;
        }

        public int getRssi() {
            return rssi;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        public int getPrevious() {
            return previous;
        }

        public void setPrevious(int previous) {
            this.previous = previous;
        }
    }
}
