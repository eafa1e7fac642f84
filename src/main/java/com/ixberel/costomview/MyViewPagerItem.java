/*
 * One carousel page that inflates the myviewpageritem layout and shows a ViewPagerItem's name, its
 * msg cut before a date stamp, and an image. setData needs the children found by the constructor
 * and an item whose name is not null.
 */
package com.ixberel.costomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberel.base.R;
import com.ixberel.bean.ViewPagerItem;

public class MyViewPagerItem extends RelativeLayout{
    private TextView name;
    private TextView info;
    private ImageView image;
    private View view;
    private Context context;
    public MyViewPagerItem(Context context) {
        super(context);
        this.context=context;
        view = LayoutInflater.from(context).inflate(R.layout.myviewpageritem,this,true);
        initView(view);
    }
    private void initView(View view){
        name = (TextView) view.findViewById(R.id.device_name);
        info = (TextView) view.findViewById(R.id.device_info);
        image = (ImageView) view.findViewById(R.id.image);
    }
    public MyViewPagerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.myviewpageritem,this,true);
        initView(view);
    }
    public void setData(ViewPagerItem viewPagerItem){
        name.setText(viewPagerItem.getName());
        if (viewPagerItem.getMsg() != null && viewPagerItem.getMsg().length() != 0){
            // Keeps the text before the 14-digit date stamp, so "1.0.4.20250101120000" shows
            // "1.0.4". A null or empty msg leaves the layout's text.
            info.setText(viewPagerItem.getMsg().split("\\.\\d{14}")[0]);
        }
        // The image is picked by name: a name containing IWT gets mslogo, then DCAM gets sport,
        // and any other name uses the item's own image resource; a name with both gets mslogo
        // since IWT is checked first.
        if (viewPagerItem.getName().contains("IWT")){
            image.setImageResource(R.mipmap.mslogo);
        }else if (viewPagerItem.getName().contains("DCAM")){
            image.setImageResource(R.mipmap.sport);
        }else {
            image.setImageResource(viewPagerItem.getImage());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only this field is cleared; the name, info and image references stay set.
        view = null;
    }
}
