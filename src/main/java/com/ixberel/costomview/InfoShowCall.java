/*
 * Receives the InfoShow whose button was tapped.
 */
package com.ixberel.costomview;

import android.view.View;

public interface InfoShowCall {
    void onInfoClick(View view);
}
