/*
 * Relays "deviceUpdate" broadcasts to a registered DeviceUpdateReceiverCall, passing along the
 * intent's "position" extra. Broadcasts with any other action, or ones that arrive before a
 * callback is set, are dropped.
 */
package com.ixberel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeviceUpdateReceiver extends BroadcastReceiver {
    private DeviceUpdateReceiverCall deviceUpdateReceiverCall;

    public void setDeviceUpdateReceiverCall(
            DeviceUpdateReceiverCall deviceUpdateReceiverCall) {
        this.deviceUpdateReceiverCall = deviceUpdateReceiverCall;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("deviceUpdate")) {
            // A missing extra gives 0.
            int position = intent.getIntExtra("position",0);
            if (deviceUpdateReceiverCall != null){
                deviceUpdateReceiverCall.deviceUpdate(position);
            }
        }
    }
}
