/*
 * Listens for Wi-Fi network-state broadcasts, reads the detailed connection state from the
 * NetworkInfo extra, and passes it as an integer code to the NetStateCall given to the
 * constructor. Only six detailed states are mapped to codes; every other state is logged and not
 * reported.
 */
package com.ixberel.wifidevice.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Parcelable;

import com.ixberel.utils.LogUtils;

public class NetStateReceiver extends BroadcastReceiver {

    //网络状态广播接收者
    private final String TAG = "NetStateReceiver";
    /**
     * May be null, in which case states are still logged but no callback is made.
     */
    private NetStateCall netStateCall;
    private Handler handler = new Handler();

    public NetStateReceiver(NetStateCall netStateCall) {
        this.netStateCall = netStateCall;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action fall through and do nothing.
        String action = intent.getAction();
        //我们要接受的是wifi连接状态的改变的广播
        if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            // A broadcast without this extra is ignored entirely, with no log and no callback.
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                //获取联网状态的NetworkInfo对象
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                //获取详细的连接状态
                NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                // Logging happens before the callback check, so unmapped states still appear in
                // the log.
                LogUtils.e("detailedState is " + detailedState);

                //回调
                if (null != netStateCall) {
                    // Codes are 0 disconnected, 1 connected, 2 connecting, 3 failed, 4
                    // authenticating and 5 obtaining an IP address; states such as IDLE or
                    // SUSPENDED match no branch and produce no callback.
                    if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
                        //Wi-Fi已连接
                        netStateCall.NetState(1);
                    } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                        //Wi-Fi断连
                        netStateCall.NetState(0);

                    } else if (detailedState == NetworkInfo.DetailedState.CONNECTING) {
                        //正在连接
                        netStateCall.NetState(2);
                    } else if (detailedState == NetworkInfo.DetailedState.FAILED) {
                        //连接失败
                        netStateCall.NetState(3);
                    } else if (detailedState == NetworkInfo.DetailedState.AUTHENTICATING) {
                        //正在认证
                        netStateCall.NetState(4);
                    } else if (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        //获取ip地址
                        netStateCall.NetState(5);
                    }
                }
            }
        }

    }


}
