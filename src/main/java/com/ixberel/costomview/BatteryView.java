/*
 * A BaseView subclass that keeps a battery percent and a white fill paint; setPercent stores the
 * value and redraws at once with invalidate, without starting the BaseView loop.
 */
package com.ixberel.costomview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class BatteryView extends BaseView {
    private Paint batteryPaint;
    private RectF rectF;
    private int percent;
    private int length;
    public BatteryView(Context context) {
        super(context);
        batteryPaint = new Paint();
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        batteryPaint = new Paint();
    }

    @Override
    protected void Painting(Canvas canvas) {
        batteryPaint.setColor(Color.WHITE);
        batteryPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void Logic() {

    }
    /**
     * invalidate must run on the UI thread, so this setter is for UI-thread callers; the percent
     * is stored as given, with no range check.
     */
    public void setPercent(int p){
        percent = p;
        invalidate();
    }
}
