/*
 * A row of labelled parameter buttons whose clicks are all forwarded to the host Activity. Three
 * of the buttons show a state icon for loop recording, TV mode and OSD. setImageAll stores those
 * three modes from parallel flag/select arrays, and onResume draws icons from the stored values.
 * setImageView changes one icon and text colour at once but leaves the stored modes untouched, so
 * the next onResume redraws from the stored values. Flags 1, 2 and 6 mean loop, TV and OSD in both
 * methods.
 */
package com.ixberel.sportcamera.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixberel.sportcamera.R;

public class ParamsFragment extends Fragment implements View.OnClickListener {

    private OnFragmentInteractionListener mListener;
    private TextView djs_tv, ratios_tv, exposure_tv, wb_tv, rate_tv, loop_video, osd_tv, std_tv;
    /**
     * A value of 1 picks the alternate icon; any other value, including the default 0, picks the
     * first one.
     */
    private int curLoopMode, curTvMode, curOsdMode;

    public ParamsFragment() {
        // Required empty public constructor
    }

    public static ParamsFragment newInstance() {
        ParamsFragment fragment = new ParamsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_params, container, false);

        djs_tv = (TextView) contentView.findViewById(R.id.djs_tv);
        ratios_tv = (TextView) contentView.findViewById(R.id.ratios_tv);
        exposure_tv = (TextView) contentView.findViewById(R.id.exposure_tv);
        wb_tv = (TextView) contentView.findViewById(R.id.wb_tv);
        rate_tv = (TextView) contentView.findViewById(R.id.rate_tv);
        loop_video = (TextView) contentView.findViewById(R.id.loop_video);
        osd_tv = (TextView) contentView.findViewById(R.id.osd_tv);
        std_tv = (TextView) contentView.findViewById(R.id.std_tv);

        djs_tv.setOnClickListener(this);
        ratios_tv.setOnClickListener(this);
        exposure_tv.setOnClickListener(this);
        wb_tv.setOnClickListener(this);
        rate_tv.setOnClickListener(this);
        loop_video.setOnClickListener(this);
        osd_tv.setOnClickListener(this);
        std_tv.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Drawing happens here because setImageAll only stores values and may run before the views
        // exist.
        if(curLoopMode == 1){
            Drawable topDraw = getActivity().getResources().getDrawable(R.mipmap.loop_2);
            // setCompoundDrawables uses the drawable's own bounds, which are empty for a freshly
            // loaded drawable, so without setBounds the icon would not appear.
            topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
            loop_video.setCompoundDrawables(null, topDraw, null, null);
        }else {
            Drawable topDraw = getActivity().getResources().getDrawable(R.mipmap.loop_1);
            topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
            loop_video.setCompoundDrawables(null, topDraw, null, null);
        }

        if(curOsdMode == 1){
            Drawable topDraw = getActivity().getResources().getDrawable(R.mipmap.osd_2);
            topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
            osd_tv.setCompoundDrawables(null, topDraw, null, null);;
        }else {
            Drawable topDraw = getActivity().getResources().getDrawable(R.mipmap.osd_1);
            topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
            osd_tv.setCompoundDrawables(null, topDraw, null, null);;
        }

        if(curTvMode == 1){
            Drawable topDraw = getActivity().getResources().getDrawable(R.drawable.std_ntsc_select);
            topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
            std_tv.setCompoundDrawables(null, topDraw, null, null);;
        }else {
            Drawable topDraw = getResources().getDrawable(R.drawable.std_pal_select);
            topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
            std_tv.setCompoundDrawables(null, topDraw, null, null);;
        }
    }

    /**
     * Entry i of flags says which mode selects[i] sets. For example, flags {1,6} with selects
     * {1,0} gives curLoopMode 1 and curOsdMode 0, and leaves curTvMode unchanged. Unknown flags
     * are skipped.
     */
    public void setImageAll(int[] flags,int[] selects){
        if(flags == null || selects == null){
            return;
        }
        // Arrays of different lengths are ignored entirely, with no partial update.
        if(flags.length != selects.length){
            return;
        }
        for (int i = 0; i < flags.length; i++) {
            if(flags[i] == 1){
                curLoopMode = selects[i];
            }else if(flags[i] == 2){
                curTvMode = selects[i];
            }else if(flags[i] == 6){
                curOsdMode = selects[i];
            }
        }
    }

      // 设置 底下的值 （循环录像 / 制式 / OSD）
    public void setImageView(int flag, boolean select) {

        // mListener is non-null only while the host implements the interface and is attached, so
        // this check also keeps getActivity from being used while detached.
        if(mListener == null){
            return;
        }

        // Unlike setImageAll, this does not update curLoopMode, curTvMode or curOsdMode, so a
        // later onResume redraws from those fields.
        if (flag == 1) {// 循环录像
            if (select) {
                Drawable topDraw = getActivity().getResources().getDrawable(R.mipmap.loop_2);
                topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
                loop_video.setCompoundDrawables(null, topDraw, null, null);
                // Only the loop and OSD labels change text colour; the TV branch and onResume
                // leave colours unchanged.
                loop_video.setTextColor(getActivity().getResources().getColor(R.color.text_press));
            } else {
                Drawable topDraw = getActivity().getResources().getDrawable(R.mipmap.loop_1);
                topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
                loop_video.setCompoundDrawables(null, topDraw, null, null);
                loop_video.setTextColor(getActivity().getResources().getColor(R.color.white));
            }
        } else if (flag == 2) {//TV
            if (select) {
                Drawable topDraw = getActivity().getResources().getDrawable(R.drawable.std_ntsc_select);
                topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
                std_tv.setCompoundDrawables(null, topDraw, null, null);
            } else {
                Drawable topDraw = getActivity().getResources().getDrawable(R.drawable.std_pal_select);
                topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
                std_tv.setCompoundDrawables(null, topDraw, null, null);

            }
        } else if (flag == 6) {//OSD
            if (select) {
                Drawable topDraw = getActivity().getResources().getDrawable(R.mipmap.osd_2);
                topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
                osd_tv.setCompoundDrawables(null, topDraw, null, null);
                osd_tv.setTextColor(getActivity().getResources().getColor(R.color.text_press));
            } else {
                Drawable topDraw = getActivity().getResources().getDrawable(R.mipmap.osd_1);
                topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
                osd_tv.setCompoundDrawables(null, topDraw, null, null);
                osd_tv.setTextColor(getActivity().getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface is accepted and mListener stays null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // All eight labels share this handler; the host tells them apart by the view it receives.
        mListener.onFragmentClick(v);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentClick(View view);
        void onFragmentInteraction(Uri uri);
    }

}
