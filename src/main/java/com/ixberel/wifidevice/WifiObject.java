package com.ixberel.wifidevice;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixberel.utils.LogUtils;
import com.ixberel.wifidevice.bean.WifiInfoBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi helper of WifiService: lists the camera networks (SSID containing "DCAM") and joins one.
 * The camera networks are open; the result of a join arrives as a network state broadcast.
 */
public class WifiObject {

    /** The network the phone was on before it joined a camera, handed on by every row. */
    private int previous = -1;

    /**
     * Runs on the caller's thread and answers on it. No scan results at all is a failed scan.
     */
    public void ScanWifi(WifiManager wifiManager, WifiSacnCall call) {
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null || results.size() == 0) {
            call.scanFail();
            return;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info.getSSID() == null || !info.getSSID().contains("DCAM")) {
            previous = info.getNetworkId();
        }
        List<WifiInfoBean.DataBean> list = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (ScanResult result : results) {
            // A network shows up once per access point or band; it is listed once.
            if (result.SSID == null || !result.SSID.contains("DCAM") || names.contains(result.SSID)) {
                continue;
            }
            names.add(result.SSID);
            WifiInfoBean.DataBean bean = new WifiInfoBean.DataBean();
            bean.setSSID(result.SSID);
            bean.setConnect(("\"" + result.SSID + "\"").equals(info.getSSID()));
            bean.setRssi(WifiManager.calculateSignalLevel(result.level, 101));
            bean.setPrevious(previous);
            list.add(bean);
        }
        LogUtils.i("ScanWifi results = " + results.size() + "  camera = " + list.size());
        WifiInfoBean wifiInfoBean = new WifiInfoBean();
        wifiInfoBean.setBeanList(list);
        call.listResult(new Gson().toJson(wifiInfoBean));
    }

    /**
     * Uses the saved network of that name, or adds it as an open network, and switches to it.
     */
    public void ConnectWifi(WifiManager wifiManager, String SSID) {
        String quoted = "\"" + SSID + "\"";
        int id = -1;
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (quoted.equals(config.SSID)) {
                    id = config.networkId;
                    break;
                }
            }
        }
        if (id == -1) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = quoted;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            id = wifiManager.addNetwork(config);
        }
        LogUtils.i("ConnectWifi " + quoted + " id = " + id);
        wifiManager.enableNetwork(id, true);
    }
}
