/*
 * Receives each view clicked in ParamsPopup through Click.
 */
package com.ixberel.sportcamera.popupwindow;

import android.view.View;

/**
 *各种弹窗中点击事件回调
 */
public interface PopupCallBack {
    void Click(View view);
}
