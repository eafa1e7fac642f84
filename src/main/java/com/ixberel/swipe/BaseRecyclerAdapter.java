/*
 * Splits the RecyclerView adapter work in two. onCreateViewHolder builds the holder through the
 * subclass's createViewHolder and wires the click and long-click listeners once per holder.
 * onBindViewHolder looks up the item in the host's list and hands it to the three-argument bind.
 * Listeners are read at click time, so they can be set or replaced after holders exist.
 * getItemCount is still left to subclasses, and it must match the list, which the host has to
 * report changes of to the adapter.
 */
package com.ixberel.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list the host keeps and changes in place: subclasses make and bind
 * the holders, this class hands them the item and reports item clicks and long clicks.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.BaseRecyclerViewHolder, T> extends RecyclerView.Adapter<VH> {

    /**
     * Kept by reference, not copied, so the host's later edits show up on the next bind.
     */
    private List<T> mDataList;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public BaseRecyclerAdapter(List<T> data) {
        mDataList = data;
    }

    public abstract VH createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position, T data);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are attached here, not in bind, so a recycled holder keeps one set; the
        // position is looked up at click time because a holder's position shifts as items move.
        final VH holder = createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION comes when the holder was removed or a layout pass is pending, e.g.
                // a tap during a removal animation; such taps are dropped.
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    // getItemId returns RecyclerView.NO_ID unless a subclass overrides it.
                    onItemClickListener.onItemClick(v, position, getItemId(position));
                }
            }
        });
        // The listener's result is the long click's: false lets the click follow on release.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                // The short-circuit keeps the listener from being called without a valid position;
                // with no listener the result is false.
                return onItemLongClickListener != null && position != RecyclerView.NO_POSITION
                        && onItemLongClickListener.onItemLongClick(v, position, getItemId(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Throws IndexOutOfBoundsException if getItemCount reports more items than the list holds.
        onBindViewHolder(holder, position, mDataList.get(position));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
        public BaseRecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position, long id);
    }
}
