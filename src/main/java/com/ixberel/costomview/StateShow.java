/*
 * A settings row that inflates the state_show layout with an image, a label and a Switch, reads
 * image, text, initial switch state and image rotation from XML attributes, and reports switch
 * changes to a StateShowCall. Attributes are applied in onFinishInflate; the setters and setData
 * change the children afterwards.
 */
package com.ixberel.costomview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ixberel.base.R;
import com.ixberel.bean.StateBean;

public class StateShow extends RelativeLayout {
    private ImageView image;
    private TextView text;
    private Switch switch1;
    private int img;
    private String info;
    private Context context;
    private boolean isShow;
    private StateShowCall stateShowCall;
    private float rotation;
    /**
     * This constructor inflates nothing, so the child fields stay null and the setters need the
     * children from the XML constructor.
     */
    public StateShow(Context context) {
        super(context);
        this.context = context;
    }
    public StateShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.state_show,this,true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.StateShow);
        img = typedArray.getResourceId(R.styleable.StateShow_image,0);
        info = typedArray.getString(R.styleable.StateShow_text);
        isShow = typedArray.getBoolean(R.styleable.StateShow_select,false);
        // Rotation is in degrees, applied to the image only; 0 leaves it unrotated.
        rotation = typedArray.getFloat(R.styleable.StateShow_rotation,0);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (ImageView) findViewById(R.id.image);
        text = (TextView) findViewById(R.id.text);
        switch1 = (Switch) findViewById(R.id.switch1);
        image.setRotation(rotation);
        if (img!=0){
            image.setImageResource(img);
        }
        if (!TextUtils.isEmpty(info)){
            text.setText(info);
        }
        // The state is set before the listener is attached, so the initial value from XML does not
        // reach the callback.
        switch1.setChecked(isShow);
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Changes made by setSwitch or setData also arrive here when they change the
                // state, so setStateShowCall must come before them.
                stateShowCall.Select(StateShow.this,isChecked);
            }
        });
    }
    public void setStateShowCall(StateShowCall stateShowCall){
        this.stateShowCall = stateShowCall;
    }
    public void setImg(int resId){
        image.setImageResource(resId);
    }
    public void setText(String s){
        text.setText(s);
    }
    public void setSwitch(boolean checked){
        switch1.setChecked(checked);
    }
    public String getText(){
        return text.getText().toString();
    }
    public boolean getSwitch(){
        return switch1.isChecked();
    }
    /**
     * A null bean is ignored; an image id of 0 keeps the current image, while text and switch
     * state are always overwritten.
     */
    public void setData(StateBean stateBean){
        if (stateBean != null){
            if (stateBean.getImage() != 0){
                image.setImageResource(stateBean.getImage());
            }
            text.setText(stateBean.getText());
            switch1.setChecked(stateBean.isshow());
        }
    }
}
