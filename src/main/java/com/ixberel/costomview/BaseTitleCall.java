/*
 * Callback for title bar taps; BaseTitle passes OK for the right text and MORE for the right icon.
 */
package com.ixberel.costomview;

import android.view.View;

/**
 * 分别有点击搜索和删除或者关闭
 */
public interface BaseTitleCall {
    int CLOSE = 0x04;
    int TYPE = 0x03;
    int SEARCH = 0x02;
    int OK = 0x01;
    int MORE = 0x00;

    void Click(View v,int type);
}
