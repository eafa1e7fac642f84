/*
 * Receives page selections and page taps from MyViewPager, each with the page position.
 */
package com.ixberel.costomview;

import android.view.View;

public interface MyViewPagerCall {
    public void SelectItem(int position);
    public void onClick(View view,int position);
}
