/*
 * Callback contract for receiving a Wi-Fi connection state as an integer code.
 */
package com.ixberel.wifidevice.receive;

public interface NetStateCall {
    void NetState(int state);
}
