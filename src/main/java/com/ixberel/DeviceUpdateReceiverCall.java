/*
 * Callback that DeviceUpdateReceiver invokes with the position from each "deviceUpdate" broadcast.
 */
package com.ixberel;

public interface DeviceUpdateReceiverCall {
    public void deviceUpdate(int position);
}
