/*
 * Shows camera files in a RecyclerView as square cells, each half the screen width. Images show
 * the cached file through Glide. Other files show a thumbnail, a play icon and an optional
 * duration. An edit flag switches a selection mark on for each cell and clears the stored
 * selection when edit mode is off.
 */
package com.ixberel.sportcamera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixberel.base.BaseStatic;
import com.ixberel.bean.FileBean;
import com.ixberel.sportcamera.R;
import com.ixberel.swipe.BaseRecyclerAdapter;
import com.ixberel.utils.LogUtils;

import java.util.ArrayList;

public class NfsRefreshAdapter extends BaseRecyclerAdapter<NfsRefreshAdapter.NfsHolder, FileBean> {

    /**
     * Read only during binding, so a change shows only after the caller refreshes the list;
     * setEdit does not notify.
     */
    private boolean isEdit;

    private boolean isAll;

    /**
     * The same list object handed to the base class, so the item count follows changes the caller
     * makes to it.
     */
    private ArrayList<FileBean> list_bean;
    private Context context;
    private final String TAG = "NfsRefreshAdapter";

    public NfsRefreshAdapter(ArrayList<FileBean> mDataList, Context context) {
        super(mDataList);

        this.list_bean = mDataList;
        this.context = context;
        Log.e(TAG, "list_bean size is " + list_bean.size());
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public int getItemCount() {
        return list_bean == null ? 0 : list_bean.size();
    }

    @Override
    public NfsHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.nfsitemview, parent, false);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
        // Cell width and height are both half the screen width; for example, a 1080 px screen
        // gives 540×540 cells.
        params.width = BaseStatic.SCREEN_WIDTH / 2;
        params.height = BaseStatic.SCREEN_WIDTH / 2;
        v.setLayoutParams(params);
        NfsHolder holder = new NfsHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(NfsHolder holder, int position, FileBean bean) {
        String name = bean.getFileName();
        holder.item_name.setText(name);

        boolean isSelect = bean.isSelect();
        LogUtils.i(position + "----===----" + bean.getCachePath());

        if (isEdit) {
            holder.select_iv.setVisibility(View.VISIBLE);

            if (isSelect)
                holder.select_iv.setImageResource(R.mipmap.select);
            else
                holder.select_iv.setImageResource(R.mipmap.noselect);
        } else {
            holder.select_iv.setVisibility(View.GONE);
            // Leaving edit mode clears the selection of each item as it is bound again, not of
            // items that are never rebound.
            bean.setSelect(false);
        }

        // The extension test ignores case, so "A.JPG" counts as an image. Any name not ending in
        // png, jpg or jpeg takes the video branch.
        if (name.toLowerCase().endsWith("png") ||
                name.toLowerCase().endsWith("jpg") ||
                name.toLowerCase().endsWith("jpeg")) {
            holder.item_center_iv.setVisibility(View.GONE);
            holder.item_time.setVisibility(View.GONE);

            if (bean.getCachePath() != null) {
                Glide.with(context).load(bean.getCachePath()).error(R.mipmap.ic_launcher).into(holder.item_iv);
            } else {
                // A load still running for the item this cell showed before is cancelled, so it
                // does not cover the placeholder later.
                Glide.clear(holder.item_iv);
                holder.item_iv.setImageResource(R.mipmap.wait);
            }
        } else {
            holder.item_center_iv.setVisibility(View.VISIBLE);
            holder.item_center_iv.setImageResource(R.mipmap.video_play);

            holder.item_time.setVisibility(View.VISIBLE);
            Log.e(TAG, position + "---------- time = " + bean.getTime());
            if (bean.getTime() != null) {
                holder.item_time.setText(bean.getTime());
            } else {
                // A video with no duration hides the time label instead of leaving old text from a
                // recycled cell.
                holder.item_time.setVisibility(View.GONE);
            }

            if (bean.getThumbPath() != null) {
                Glide.with(context).load(bean.getThumbPath()).error(R.mipmap.ic_launcher).into(holder.item_iv);
            } else {
                // As in the image branch, any pending load is cancelled before showing the loading
                // placeholder.
                Glide.clear(holder.item_iv);
                holder.item_iv.setImageResource(R.mipmap.loading);
            }
        }
    }

    class NfsHolder extends BaseRecyclerViewHolder {
        private ImageView item_iv;
        private ImageView item_center_iv;
        private ImageView select_iv;
        private TextView item_name, item_time;

        public NfsHolder(View itemView) {
            super(itemView);
            item_iv = (ImageView) itemView.findViewById(R.id.item_iv);
            item_center_iv = (ImageView) itemView.findViewById(R.id.item_center_iv);
            select_iv = (ImageView) itemView.findViewById(R.id.select_iv);
            item_name = (TextView) itemView.findViewById(R.id.item_name);
            item_time = (TextView) itemView.findViewById(R.id.item_time);

        }
    }
}
