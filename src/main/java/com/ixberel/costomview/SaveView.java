/*
 * A progress view that draws a green circle, the percent as white text to its right, and a red pie
 * wedge over the circle for the part not yet done.
 */
package com.ixberel.costomview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class SaveView extends View {
    private Paint circlePaint;
    private int percent;
    private RectF rect;
    private int sweepAngle;
    public SaveView(Context context) {
        super(context);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public SaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    public void Percent(int p){
        percent = p;
        // Integer math, multiplying first: 25 gives 360 - 9000/100 = 270 degrees of red, 100 gives
        // 0, and 0 gives a full red circle.
        sweepAngle = 360 - percent*360/100;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        circlePaint.setColor(Color.GREEN);
        canvas.drawCircle(Math.min(getWidth()/2,getHeight()/2),getHeight()/2,Math.min(getWidth()/2,getHeight()/2),circlePaint);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setTextSize(getHeight()*18/20);
        canvas.drawText(percent+"%",getHeight()*11/10,getHeight()*8f/10,circlePaint);
        circlePaint.setColor(Color.RED);
        RectF rectF=new RectF(0,0,getHeight(),getHeight());
        // The wedge starts at the 3 o'clock position and sweeps clockwise, within a square as tall
        // as the view.
        canvas.drawArc(rectF,0,sweepAngle,true,circlePaint);
    }
}
