/*
 * Contract MyController fulfils: receiving its player, toggling visibility and refreshing times on
 * request.
 */
package com.ixberel.myijkplayer.widget.media;

public interface MyVideoCall {
    void hide();

    boolean isShowing();

    void show();

    void show(int time);

    void setVideoView(MyController.MyPlayerControl player);

    void setEnable(boolean isEnable);
    void setTime();
}
