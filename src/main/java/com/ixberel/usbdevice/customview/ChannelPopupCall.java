/*
 * Callback the channel popup uses to report a search request or a chosen channel.
 */
package com.ixberel.usbdevice.customview;

import android.widget.TextView;

public interface ChannelPopupCall {

    void Search(TextView search_result);

    void Select(String first,String second);
}
