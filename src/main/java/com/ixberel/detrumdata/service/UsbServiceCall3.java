/*
 * Single callback that passes an integer flight state to a listener.
 */
package com.ixberel.detrumdata.service;

public interface UsbServiceCall3 {
    void FlyState(int FlyState);
}
