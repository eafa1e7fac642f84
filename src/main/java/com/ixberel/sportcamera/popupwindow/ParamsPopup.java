/*
 * Builds a popup window of eight parameter icons from R.layout.param_popup and forwards every icon
 * tap to the PopupCallBack given at construction, which tells the icons apart by the clicked view.
 * The get* methods and imageRelease each rewrite all eight icon images at once. Each get* method
 * gives exactly one icon its alternative image and gives the other seven the images that
 * imageRelease sets, so at most one icon differs at a time. ShowParams and HideParams only show
 * and dismiss the one PopupWindow built in the constructor. The constructor fills every field, so
 * it must run before any other method.
 */
package com.ixberel.sportcamera.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixberel.base.BaseStatic;
import com.ixberel.sportcamera.R;
import com.ixberel.utils.LogUtils;

/**
 * 参数PopupWindow
 *
 */
public class ParamsPopup implements View.OnClickListener{
    /**
     * The single window that ShowParams shows and HideParams dismisses; it is created and
     * configured once in the constructor.
     */
    private PopupWindow popupWindow;
    /**
     * Receives every icon click. onClick calls it without a null check, so a non-null callback
     * must be passed in.
     */
    private PopupCallBack popupCallBack;
    /**
     * Root view inflated from param_popup; the eight icon fields are looked up inside it, and it
     * becomes the window's content.
     */
    private View contentView;
    //滚动倒计时
    private ImageView djs_iv;
    //比例
    private ImageView ratios_iv;
    //曝光
    private ImageView exposure_iv;
    //白平衡
    private ImageView wb_iv;
    //清晰度
    private ImageView rate_iv;
    //循环录制
    private ImageView loop_video;
    //OSD
    private ImageView osd_iv;
    //std_iv
    private ImageView std_iv;

    public ParamsPopup(Context context, PopupCallBack popupCallBack){
        this.popupCallBack = popupCallBack;
        popupWindow = new PopupWindow(context);
        // Color.alpha(0) is 0, so this is a fully transparent colour drawable; it is set as the
        // window background further down.
        ColorDrawable dw = new ColorDrawable( Color.alpha(0));
        contentView = View.inflate(context, R.layout.param_popup, null);
        //滚动倒计时
        djs_iv = (ImageView) contentView.findViewById(R.id.djs_iv);
        //比例
        ratios_iv = (ImageView) contentView.findViewById(R.id.ratios_iv);
        //曝光
        exposure_iv = (ImageView) contentView.findViewById(R.id.exposure_iv);
        //白平衡
        wb_iv = (ImageView) contentView.findViewById(R.id.wb_iv);
        //清晰度
        rate_iv = (ImageView) contentView.findViewById(R.id.rate_iv);
        //循环录制
        loop_video = (ImageView) contentView.findViewById(R.id.loop_video);
        //OSD
        osd_iv = (ImageView) contentView.findViewById(R.id.osd_iv);
        //STD
        std_iv = (ImageView) contentView.findViewById(R.id.std_iv);

        // All eight icons share this one listener, so onClick cannot tell them apart itself and
        // leaves that to the callback through the view it passes along.
        djs_iv.setOnClickListener(ParamsPopup.this);
        ratios_iv.setOnClickListener(ParamsPopup.this);
        exposure_iv.setOnClickListener(ParamsPopup.this);
        wb_iv.setOnClickListener(ParamsPopup.this);
        rate_iv.setOnClickListener(ParamsPopup.this);
        loop_video.setOnClickListener(ParamsPopup.this);
        osd_iv.setOnClickListener(ParamsPopup.this);
        std_iv.setOnClickListener(ParamsPopup.this);

        popupWindow.setContentView(contentView);

        // getDimension returns the tubiaoScroll dimension in pixels as a float, and the cast drops
        // any fraction.
        int scrollWidth = (int) context.getResources().getDimension(R.dimen.tubiaoScroll);
        LogUtils.i("scrollWidth = " + scrollWidth);

        popupWindow.setWidth(scrollWidth);
        // Height is the screen width minus 70 density-scaled units; for example, with SCREEN_WIDTH
        // 1080 and density 3.0 it is 1080 - 210 = 870 px. Both BaseStatic values must be set
        // before the constructor runs, or the height comes out wrong.
        int scrollHeight = (int) (BaseStatic.SCREEN_WIDTH-70*BaseStatic.density);
        popupWindow.setHeight(scrollHeight);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.popup_anim);
    }

    /**
     * 白平衡
     */
    public void getWB(){
        // Only wb_iv gets its alternative image; the other seven are reset so that an earlier
        // choice does not linger.
        wb_iv.setImageResource(R.mipmap.wb_2);
        rate_iv.setImageResource(R.mipmap.qingxidu_1);
        exposure_iv.setImageResource(R.mipmap.exposure_1);
        ratios_iv.setImageResource(R.mipmap.ratio_1);
        djs_iv.setImageResource(R.mipmap.djs_1);
        loop_video.setImageResource(R.mipmap.xunhuan1);
        osd_iv.setImageResource(R.mipmap.osd_1);
        std_iv.setImageResource(R.drawable.video_std_1);
    }

    /**
     * 曝光
     */
    public void getExposure(){
        // Same pattern as getWB, with exposure_iv as the one alternative image.
        wb_iv.setImageResource(R.mipmap.wb_1);
        rate_iv.setImageResource(R.mipmap.qingxidu_1);
        exposure_iv.setImageResource(R.mipmap.exposure_2);
        ratios_iv.setImageResource(R.mipmap.ratio_1);
        djs_iv.setImageResource(R.mipmap.djs_1);
        loop_video.setImageResource(R.mipmap.xunhuan1);
        osd_iv.setImageResource(R.mipmap.osd_1);
        std_iv.setImageResource(R.drawable.video_std_1);
    }

    /**
     * 清晰度
     */
    public void getCodeRate() {
        // rate_iv is set first here, but all eight are rewritten, so the order has no visible
        // effect.
        rate_iv.setImageResource(R.mipmap.qingxidu_2);
        wb_iv.setImageResource(R.mipmap.wb_1);
        exposure_iv.setImageResource(R.mipmap.exposure_1);
        ratios_iv.setImageResource(R.mipmap.ratio_1);
        djs_iv.setImageResource(R.mipmap.djs_1);
        loop_video.setImageResource(R.mipmap.xunhuan1);
        osd_iv.setImageResource(R.mipmap.osd_1);
        std_iv.setImageResource(R.drawable.video_std_1);
    }

    /**
     * 比例
     */
    public void getRatios(){
        // ratios_iv alone takes its alternative image.
        wb_iv.setImageResource(R.mipmap.wb_1);
        rate_iv.setImageResource(R.mipmap.qingxidu_1);
        exposure_iv.setImageResource(R.mipmap.exposure_1);
        ratios_iv.setImageResource(R.mipmap.ratio_2);
        djs_iv.setImageResource(R.mipmap.djs_1);
        loop_video.setImageResource(R.mipmap.xunhuan1);
        osd_iv.setImageResource(R.mipmap.osd_1);
        std_iv.setImageResource(R.drawable.video_std_1);
    }

    /**
     * 倒计时
     */
    public void getDJS(){
        // djs_iv alone takes its alternative image.
        wb_iv.setImageResource(R.mipmap.wb_1);
        rate_iv.setImageResource(R.mipmap.qingxidu_1);
        exposure_iv.setImageResource(R.mipmap.exposure_1);
        ratios_iv.setImageResource(R.mipmap.ratio_1);
        djs_iv.setImageResource(R.mipmap.djs_2);
        loop_video.setImageResource(R.mipmap.xunhuan1);
        osd_iv.setImageResource(R.mipmap.osd_1);
        std_iv.setImageResource(R.drawable.video_std_1);
    }

    /**
     * 循环录制
     */
    public void getLoop() {
        // loop_video alone takes its alternative image, xunhuan2.
        wb_iv.setImageResource(R.mipmap.wb_1);
        rate_iv.setImageResource(R.mipmap.qingxidu_1);
        exposure_iv.setImageResource(R.mipmap.exposure_1);
        ratios_iv.setImageResource(R.mipmap.ratio_1);
        djs_iv.setImageResource(R.mipmap.djs_1);
        loop_video.setImageResource(R.mipmap.xunhuan2);
        osd_iv.setImageResource(R.mipmap.osd_1);
        std_iv.setImageResource(R.drawable.video_std_1);
    }

    /**
     * OSD
     */
    public void getOSD() {
        // osd_iv alone takes its alternative image.
        wb_iv.setImageResource(R.mipmap.wb_1);
        rate_iv.setImageResource(R.mipmap.qingxidu_1);
        exposure_iv.setImageResource(R.mipmap.exposure_1);
        ratios_iv.setImageResource(R.mipmap.ratio_1);
        djs_iv.setImageResource(R.mipmap.djs_1);
        loop_video.setImageResource(R.mipmap.xunhuan1);
        osd_iv.setImageResource(R.mipmap.osd_2);
        std_iv.setImageResource(R.drawable.video_std_1);
    }

    /**
     * TV
     */
    public void getTV() {
        // std_iv alone changes, and it uses video_std_3 rather than a _2 variant.
        wb_iv.setImageResource(R.mipmap.wb_1);
        rate_iv.setImageResource(R.mipmap.qingxidu_1);
        exposure_iv.setImageResource(R.mipmap.exposure_1);
        ratios_iv.setImageResource(R.mipmap.ratio_1);
        djs_iv.setImageResource(R.mipmap.djs_1);
        loop_video.setImageResource(R.mipmap.xunhuan1);
        osd_iv.setImageResource(R.mipmap.osd_1);
        std_iv.setImageResource(R.drawable.video_std_3);
    }

    /**
     * 选项释放
     */
    public void imageRelease(){
        // Sets all eight icons to the base images that the get* methods fall back to, so no icon
        // keeps an alternative image.
        wb_iv.setImageResource(R.mipmap.wb_1);
        rate_iv.setImageResource(R.mipmap.qingxidu_1);
        exposure_iv.setImageResource(R.mipmap.exposure_1);
        ratios_iv.setImageResource(R.mipmap.ratio_1);
        djs_iv.setImageResource(R.mipmap.djs_1);
        loop_video.setImageResource(R.mipmap.xunhuan1);
        osd_iv.setImageResource(R.mipmap.osd_1);
        std_iv.setImageResource(R.drawable.video_std_1);
    }

    /**
     * 显示参数popup
     */
    public void ShowParams(View v, int xoff, int yoff){
        // With Gravity.NO_GRAVITY the offsets are measured from the top-left of the window that v
        // belongs to; v is used only to find that window.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, xoff, yoff);
    }

    /**
     * 隐藏参数popup
     */
    public void HideParams(){
        // Dismisses the window but keeps the icon images, so the next ShowParams shows the same
        // state unless a get* method or imageRelease runs first.
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Passes the clicked icon view on unchanged; the callback identifies it, for example by
        // its id.
        popupCallBack.Click(v);
    }
}
