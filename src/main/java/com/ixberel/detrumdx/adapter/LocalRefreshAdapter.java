/*
 * Binds local media files to a RecyclerView grid of square cells, each half the screen wide. Each
 * FileBean is shown according to its name's suffix. Images load their cached file, mp4 videos show
 * a play icon, a length and a thumbnail, and two fixed names show a folder icon. An edit flag, set
 * from outside, shows a select mark on each cell; when the flag is off, binding clears the
 * selection of each bean.
 */
package com.ixberel.detrumdx.adapter;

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
import com.ixberel.detrumdx.R;
import com.ixberel.swipe.BaseRecyclerAdapter;

import java.util.ArrayList;

public class LocalRefreshAdapter extends BaseRecyclerAdapter<LocalRefreshAdapter.LocalHolder,FileBean> {

  private final String TAG = "LocalRefreshAdapter";

    private Context context;
   private ArrayList<FileBean> list_bean;

   private boolean isEdit;
  public LocalRefreshAdapter(ArrayList<FileBean>mDataList,Context context) {
      super(mDataList);
        this.context = context;
        this.list_bean = mDataList;
    }

    @Override
    public int getItemCount() {
        // Counts from the list given to the constructor, which is also passed to the base adapter,
        // so both hold the same list object.
        return list_bean==null?0:list_bean.size();
    }

    /**
     * Takes effect as cells are next bound; setting the field alone changes nothing on screen.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    /**
     * 创建 holder对象
     */
    @Override
    public LocalHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.nfsitemview, parent, false);
        //每项宽高均为屏幕宽度的一半
        RecyclerView.LayoutParams  layoutParams= (RecyclerView.LayoutParams)itemView.getLayoutParams();
        // Integer division gives square cells: a width of 1080 makes each cell 540 by 540, and
        // 1081 also gives 540. The cast works because inflating with the parent and false gives
        // the item RecyclerView layout params.
        layoutParams.width=BaseStatic.SCREEN_WIDTH/2;
        layoutParams.height=BaseStatic.SCREEN_WIDTH/2;
        itemView.setLayoutParams(layoutParams);

        return new LocalHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LocalHolder holder, int position, FileBean data) {
        // The holder keeps the position it was last bound to.
        holder.position = position;
        String fileName = data.getFileName();
        boolean aSelect = data.isSelect();

        Log.i(TAG, position+"----===----"+fileName);
        if(isEdit){
            holder.select_iv.setVisibility(View.VISIBLE);
            if (aSelect){
                holder.select_iv.setImageResource(R.mipmap.select);
            }else{
                holder.select_iv.setImageResource(R.mipmap.noselect);
          }
            }else {
            holder.select_iv.setVisibility(View.GONE);
            // Outside edit mode, each bean's selection is cleared when its cell is bound again, so
            // earlier choices are dropped as rows come back into view.
            data.setSelect(false);
            }

        // Suffixes are matched after lowercasing, so IMG.JPG counts as an image; the check is on
        // the ending letters alone, without a dot.
        if (fileName.toLowerCase().endsWith("png")||fileName.toLowerCase().endsWith("jpg")
                ||fileName.toLowerCase().endsWith("jpeg")){

            holder.item_center_iv.setVisibility(View.GONE);
            holder.item_time.setVisibility(View.GONE);

            // 本地路径不为空   把图片加载上去即可
            if(list_bean.get(position).getCachePath()!=null){
                Glide.with(context).load(data.getCachePath()).placeholder(R.mipmap.loading).
                        into(holder.item_iv);
                holder.item_name.setText(data.getFileName());
            }else{
                holder.item_iv.setImageResource(R.mipmap.waitload);
                }

        }else if (fileName.toLowerCase().endsWith("mp4")) {

            holder.item_center_iv.setVisibility(View.VISIBLE);
            holder.item_center_iv.setImageResource(R.mipmap.video_play);

            if (data.getTime()!=null) {
                holder.item_time.setVisibility(View.VISIBLE);
                holder.item_time.setText(data.getTime());
            }else{
                holder.item_time.setVisibility(View.GONE);
            }

            holder.item_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The thumbnail is preferred; otherwise Glide loads the cached file itself and falls
            // back to the waiting image if that load fails.
            if (list_bean.get(position).getThumbPath()!=null){
                Glide.with(context).load(data.getThumbPath()).placeholder(R.mipmap.loading)
                        .into(holder.item_iv);
            }else{
                Glide.with(context).load(data.getCachePath()).placeholder(R.mipmap.loading).
                        error(R.mipmap.waitload).into(holder.item_iv);

            }
            holder.item_name.setText(data.getFileName());
        }else {

            holder.item_center_iv.setVisibility(View.GONE);
            String name = data.getFileName();
            // Names that match neither folder name leave the cell's image, name and time as they
            // were.
            if (name.equals("IWT-AGS58")){
                holder.item_iv.setImageResource(R.mipmap.wenjianjia11);
                holder.item_iv.setScaleType(ImageView.ScaleType.CENTER);
                holder.item_name.setText(name);
                holder.item_time.setVisibility(View.GONE);
            }else if (name.equals("DCAM-H")){
                holder.item_iv.setImageResource(R.mipmap.wenjianjia11);
                holder.item_iv.setScaleType(ImageView.ScaleType.CENTER);
                holder.item_name.setText(name);
                holder.item_time.setVisibility(View.GONE);
            }

        }


    }


    class LocalHolder extends BaseRecyclerViewHolder {

        private ImageView item_iv;
        private ImageView item_center_iv;
        private ImageView select_iv;
        private TextView item_name;
        private TextView item_time;
        int position;


        public LocalHolder(View itemView) {
            super(itemView);

            item_iv = (ImageView) itemView.findViewById(R.id.item_iv);
            item_center_iv = (ImageView)itemView.findViewById(R.id.item_center_iv);
            select_iv = (ImageView) itemView.findViewById(R.id.select_iv);
            item_name = (TextView) itemView.findViewById(R.id.item_name);
            item_time = (TextView) itemView.findViewById(R.id.item_time);
        }
    }
}
