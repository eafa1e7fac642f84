/*
 * Controller contract modelled on Android's MediaController, adding showOnce, which takes the view
 * to show over.
 */
package com.ixberel.myijkplayer.widget.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);


    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl media_player);

    void show(int timeout);

    void show();

    void showOnce(View view);
}
