/*
 * Base for animated views: start runs a background loop that calls Logic, requests a redraw with
 * postInvalidate, then sleeps for the given milliseconds, and each redraw calls Painting on the UI
 * thread. Subclasses put state changes in Logic and drawing in Painting; onDraw is final so every
 * frame goes through Painting.
 */
package com.ixberel.costomview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseView extends View {
    private boolean stop;
    private volatile MyThread thread ;
    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    protected abstract void Painting(Canvas canvas);
    protected abstract void Logic();
    public void stop(){
        stop = true;
        // Dropping the thread lets a later start create a new one. The old loop ends once it sees
        // stop, or that it is no longer the current thread.
        thread = null;
    }
    public void start(int time){
        stop = false;
        // While a loop thread still exists only the stop flag is cleared, so the time passed to a
        // later start is ignored.
        if(thread == null){
            thread = new MyThread(time);
            thread.start();
        }
    }
    class MyThread extends Thread{
        private int time;
        public MyThread(int time){
            this.time = time;
        }
        @Override
        public void run() {
            while (!stop && thread == this){
                Logic();
                postInvalidate();
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Painting(canvas);
    }
}
