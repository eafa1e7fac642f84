/*
 * Keeps one index, currentItem, into an ArrayWheelAdapter and draws rows around it. A drag builds
 * up a pixel offset that moves the index one step each time it passes half a row; whatever is left
 * over only shifts the drawn text. setCurrentItem is the one place the index changes, so both
 * programmatic and drag changes are wrapped or bounds-checked and reported there. Until an adapter
 * is set the view measures to zero width, draws nothing and declines touches.
 */
package com.ixberel.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: draws the adapter's items in three rows with the current one in the middle
 * between two lines. A drag moves through the items (round past the ends when cyclic) and settles on
 * the nearest one; every change of the current item is told to the changing listeners.
 */
public class WheelView extends View {
    /**
     * Rows that fit the height; onDraw also paints one extra row above and below so text sliding
     * in during a drag shows.
     */
    private static final int VISIBLE_ITEMS = 3;

    private ArrayWheelAdapter<?> viewAdapter;
    /**
     * Starts at 0; setCurrentItem keeps it within [0, count).
     */
    private int currentItem;
    private boolean cyclic;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Y of the previous touch event; each move is measured from it.
     */
    private float lastY;
    /** How far the rows are dragged from their rest place, in px. */
    private float scrollOffset;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        // The text size comes from the adapter, and requestLayout lets the widest new item set the
        // width.
        paint.setTextSize(viewAdapter.getTextSize());
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCurrentItem(int index) {
        // Ignored while there is nothing to select.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (cyclic) {
            // Wraps both ways: with 5 items, -1 becomes (-1 % 5 + 5) % 5 = 4 and 7 becomes 2;
            // Java's % keeps the sign of the dividend, hence the added count.
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            // Out-of-range requests on a non-cyclic wheel are dropped, not clamped.
            return;
        }
        // Listeners hear only real changes; setting the current index again is silent.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    private float itemHeight() {
        // Follows the view's actual height, so rows stretch when the layout gives more than was
        // measured.
        return getHeight() / (float) VISIBLE_ITEMS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (viewAdapter != null) {
            for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
                width = Math.max(width, (int) paint.measureText(viewAdapter.getItemText(i)));
            }
        }
        // A row is twice the text size, and the width gets one row height added as padding; at
        // 18sp with density 2 (36 px) the wanted height is 3 × 72 = 216 px.
        int rowHeight = (int) (paint.getTextSize() * 2);
        setMeasuredDimension(resolveSize(width + rowHeight, widthMeasureSpec),
                resolveSize(rowHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel declines the gesture, so it gets no further events of it.
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive while dragging down.
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                float half = itemHeight() / 2;
                // dragging down brings the items above into the middle
                while (scrollOffset > half && (cyclic || currentItem > 0)) {
                    setCurrentItem(currentItem - 1);
                    // Each step uses up one full row of offset. Example: rows of 60 px and an
                    // offset of +95: 95 > 30, so the index moves back and the offset becomes 35;
                    // still > 30, so again, leaving -25.
                    scrollOffset -= 2 * half;
                }
                // At a non-cyclic end the loop stops and the clamp below holds the offset within
                // half a row, so the rows cannot be dragged past the last item.
                while (scrollOffset < -half && (cyclic || currentItem < viewAdapter.getItemsCount() - 1)) {
                    setCurrentItem(currentItem + 1);
                    scrollOffset += 2 * half;
                }
                scrollOffset = Math.max(-half, Math.min(half, scrollOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the rows return to rest; the index already moved during the drag, so
                // no change is reported here.
                scrollOffset = 0;
                invalidate();
                break;
        }
        // True keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        float rowHeight = itemHeight();
        float centerY = getHeight() / 2f;
        // ascent is negative, so half of ascent plus descent moves the baseline to centre the
        // glyphs on each row's y.
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        // With VISIBLE_ITEMS 3, i runs from -2 to 2: the three visible rows plus one past each
        // edge for partial rows during a drag.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Only the middle row is drawn white.
            paint.setColor(i == 0 ? Color.WHITE : Color.GRAY);
            canvas.drawText(viewAdapter.getItemText(index), getWidth() / 2f,
                    centerY + i * rowHeight + scrollOffset - textOffset, paint);
        }
        paint.setColor(Color.LTGRAY);
        // The two lines lie half a row above and below the centre, framing the current item.
        canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, paint);
        canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, paint);
    }
}
