/*
 * A row view that inflates the info_show layout, fills its image, name, info and button texts from
 * XML attributes, and reports button taps to an InfoShowCall, passing the whole InfoShow view.
 * Attributes are read in the two-argument constructor and applied in onFinishInflate, after which
 * the setters change the children directly.
 */
package com.ixberel.costomview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberel.base.R;

public class InfoShow extends RelativeLayout {
    /**
     * This constructor inflates nothing, so every child field stays null; setName and setInfo then
     * do nothing, while the other setters need the inflated children.
     */
    public InfoShow(Context context) {
        super(context);
    }
    private InfoShowCall infoShowCall;
    private ImageView image,update;
    private TextView name,info,btn;
    private int img;
    private String sName,sInfo,sBtn;
    private boolean isShow;
    public InfoShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.info_show,this,true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.InfoShow);
        img = typedArray.getResourceId(R.styleable.InfoShow_img,0);
        sName = typedArray.getString(R.styleable.InfoShow_name);
        sInfo = typedArray.getString(R.styleable.InfoShow_info);
        sBtn = typedArray.getString(R.styleable.InfoShow_btn);
        // The button is shown by default; false makes it INVISIBLE, so it still takes its space.
        isShow = typedArray.getBoolean(R.styleable.InfoShow_isShow,true);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (ImageView) findViewById(R.id.info_image);
        name = (TextView) findViewById(R.id.info_name);
        info = (TextView) findViewById(R.id.info);
        btn = (TextView) findViewById(R.id.info_btn);
        update = (ImageView) findViewById(R.id.update);
        if (img != 0){
            image.setImageResource(img);
        }
        // Unset string attributes come back null and leave the layout's own text in place; an
        // empty string is still applied.
        if (sName != null){
            name.setText(sName);
        }
        if (sInfo != null){
            info.setText(sInfo);
        }
        if (sBtn != null){
            btn.setText(sBtn);
        }
        if (isShow){
            btn.setVisibility(VISIBLE);
        }else {
            btn.setVisibility(INVISIBLE);
        }
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before setInfoShowCall is simply ignored.
                if (infoShowCall != null){
                    infoShowCall.onInfoClick(InfoShow.this);
                }
            }
        });
    }
    public void setInfoShowCall(InfoShowCall infoShowCall){
        this.infoShowCall = infoShowCall;
    }
    public void setName(String n){
        if (n != null && name != null){
            name.setText(n);
        }
    }
    public void setInfo(String i){
        if (i != null && info != null){
            info.setText(i);
        }
    }
    public void setBtnPadding(int i){
        btn.setPadding(i,i,i,i);
    }
    public void btnShow(boolean is){
        if (is){
            btn.setVisibility(VISIBLE);
        }else {
            btn.setVisibility(INVISIBLE);
        }
    }
    /**
     * Unlike btnShow, hiding uses GONE, so the update icon gives up its space in the layout.
     */
    public void updateShow(boolean is){
        if (is){
            update.setVisibility(VISIBLE);
        }else {
            update.setVisibility(GONE);
        }
    }
}
