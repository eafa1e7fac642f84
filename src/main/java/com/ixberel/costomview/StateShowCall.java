/*
 * Receives the StateShow whose switch changed and its new checked state.
 */
package com.ixberel.costomview;

import android.view.View;

public interface StateShowCall {
    void Select(View view, boolean is);
}
