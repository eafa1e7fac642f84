/*
 * Callbacks for USB connect, disconnect and the result of a version request.
 */
package com.ixberel.detrumdata.service;

public interface UsbServiceCall1 {

    void connect();

    void disconnect();

    void onVersion(boolean isSuccess);

}
