/*
 * A title bar that inflates the base_title layout into itself, reads its texts, visibility flags
 * and icons from XML attributes in the constructor, and applies them in onFinishInflate once the
 * children are found. Taps on the right text and the right icon go to a BaseTitleCall with OK or
 * MORE, while a tap on the back icon finishes the hosting Activity directly. setBaseTitleCall must
 * be called before the right-hand items are tapped, and the setters need onFinishInflate to have
 * run.
 */
package com.ixberel.costomview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberel.base.R;

/**
 * 自定义标题
 * 接口必须传入 baseTitleCall
 * 这个里面设置左边的图标都已经设置了销毁Activity，不需要传接口
 */
public class BaseTitle extends RelativeLayout implements View.OnClickListener{
    private String title,ok;
    private Boolean ok_b,more_b;
    private BaseTitleCall baseTitleCall;
    private RelativeLayout back_rl;
    private TextView titleName;
    private TextView titleOk;
    private ImageView titleMore,titleBack;
    private int titlemore,titleback;
    private Context context;
    private boolean back;

    public BaseTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.base_title,this,true);
        // Attribute defaults: the right text shows unless titleOk_b is false, the right icon stays
        // hidden unless titleMore_b is true, and the back icon shows unless titleBack is false;
        // missing resource ids read as 0 and are skipped later.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.BaseTitle);
        title = typedArray.getString(R.styleable.BaseTitle_titleName);
        ok = typedArray.getString(R.styleable.BaseTitle_titleOk);
        ok_b = typedArray.getBoolean(R.styleable.BaseTitle_titleOk_b,true);          //关闭或删除
        more_b = typedArray.getBoolean(R.styleable.BaseTitle_titleMore_b,false);     //右上角的图标
        titlemore = typedArray.getResourceId(R.styleable.BaseTitle_titleMore,0);
        back = typedArray.getBoolean(R.styleable.BaseTitle_titleBack,true);
        titleback = typedArray.getResourceId(R.styleable.BaseTitle_nameBack,0);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        back_rl = (RelativeLayout) findViewById(R.id.title_layout);
        titleName = (TextView) findViewById(R.id.title_txt);
        titleOk = (TextView) findViewById(R.id.title_right_txt);
        titleMore = (ImageView) findViewById(R.id.my_title_iv);      //右上角的图标
        titleBack = (ImageView) findViewById(R.id.title_back_icon);  //返回键
        if (!TextUtils.isEmpty(title)){
            titleName.setText(title);
        }
        if (!TextUtils.isEmpty(ok)){
            titleOk.setText(ok);
        }
        if (ok_b){
            titleOk.setVisibility(VISIBLE);
        }else {
            titleOk.setVisibility(GONE);
        }
        // The right icon takes the place of the right text: with more_b true the text is hidden
        // even when ok_b asked for it.
        if (more_b){
            titleMore.setVisibility(VISIBLE);
            titleOk.setVisibility(GONE);
            if (titlemore!=0){
                titleMore.setImageResource(titlemore);
            }
        }
        if (!back){
            titleBack.setVisibility(GONE);
        }
        // The nameBack resource becomes the background of the title text, not of the back icon.
        if (titleback!=0){
            titleName.setBackgroundResource(titleback);
        }
        titleOk.setOnClickListener(this);
        titleMore.setOnClickListener(this);
        titleBack.setOnClickListener(this);
    }
    public void setBaseTitleCall(BaseTitleCall baseTitleCall){
        this.baseTitleCall = baseTitleCall;
    }
    public void setOk(String o){
        titleOk.setText(o);
    }
    public String getOk(){
        // Returns the shown text with surrounding whitespace trimmed, so a label set as " OK "
        // reads back as "OK".
        return titleOk.getText().toString().trim();
    }
    public void setTitle(String o){
        titleName.setText(o);
    }

    @Override
    public void onClick(View view) {
        // Children are told apart by id; the back icon finishes the Activity itself with no
        // callback, so the cast needs this view to sit in an Activity context.
        int id = view.getId();
        if (id == R.id.title_right_txt){
            baseTitleCall.Click(view,BaseTitleCall.OK);
        }else if (id == R.id.my_title_iv){
            baseTitleCall.Click(view,BaseTitleCall.MORE);
        }else if (id == R.id.title_back_icon){
            ((Activity)context).finish();
        }
    }
}
