package com.ixberel.detrumdx.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixberel.base.BaseFinal;
import com.ixberel.detrumdx.R;
import com.ixberel.detrumdx.activity.SelfInfoActivity;
import com.ixberel.detrumdx.activity.SelfSetting;
import com.ixberel.shopping.web.ForumWebActivity;
import com.ixberel.shopping.web.MainWebActivity;
import com.ixberel.shopping.web.ShopWebActivity;
import com.ixberel.utils.MyMethod;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ShopFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ShopFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShopFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onAttach and cleared in onDetach, so the advice click can only use it while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Kept from onAttach; onClick casts it to Activity for the result launches, so the host must
     * be an Activity.
     */
    private Context context;
    private RelativeLayout mRlAdvice;
    private RelativeLayout mRlForum;
    private RelativeLayout mRlMall;
    private RelativeLayout mRlSettings;
    private RelativeLayout mRlInfo;
    private LinearLayout ixberel_shop;
    private LinearLayout ixberel_forum;
    private LinearLayout ixberel_main;


    public ShopFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ShopFragment.
     */
    public static ShopFragment newInstance() {
        // No arguments bundle is set; the fragment needs no state to be built.
        ShopFragment fragment = new ShopFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflate = inflater.inflate(R.layout.fragment_shop, container, false);
        initView(inflate);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fails fast on attach if the host does not implement the listener, rather than failing on the
     * first click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Every id must exist in fragment_shop with the cast type, or this throws while the view is
     * created.
     */
    private void initView(View parentView) {
        mRlAdvice = (RelativeLayout) parentView.findViewById(R.id.ixberel_fans_advice);
        mRlAdvice.setOnClickListener(this);
        mRlForum = (RelativeLayout) parentView.findViewById(R.id.ixberel_fans_forum);
        mRlForum.setOnClickListener(this);
        mRlMall = (RelativeLayout) parentView.findViewById(R.id.ixberel_fans_mall);
        mRlMall.setOnClickListener(this);
        mRlSettings = (RelativeLayout) parentView.findViewById(R.id.detrume_me_settings);
        mRlSettings.setOnClickListener(this);
        mRlInfo = (RelativeLayout) parentView.findViewById(R.id.ixberel_fans_info);
        mRlInfo.setOnClickListener(this);
        ixberel_shop = (LinearLayout) parentView.findViewById(R.id.ixberel_shop);
        ixberel_shop.setOnClickListener(this);
        ixberel_forum = (LinearLayout) parentView.findViewById(R.id.ixberel_forum);
        ixberel_forum.setOnClickListener(this);
        ixberel_main = (LinearLayout) parentView.findViewById(R.id.ixberel_main);
        ixberel_main.setOnClickListener(this);
    }

    /**
     * Two pairs of views open the same screen: forum and ixberel_forum open ForumWebActivity, mall
     * and ixberel_shop open ShopWebActivity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ixberel_fans_advice:
                // The version download is left to the host activity.
                mListener.downloadVersion();
                break;
            case R.id.ixberel_fans_forum:/*论坛*/
                // The web screens all pass the same code 300, so that value alone does not tell
                // which one was opened.
                MyMethod.toActivityForResult((Activity) context, ForumWebActivity.class, BaseFinal.ShopFragment);
                break;
            case R.id.ixberel_fans_mall:/*档天商城*/
                MyMethod.toActivityForResult((Activity) context, ShopWebActivity.class, BaseFinal.ShopFragment);
                break;
            case R.id.detrume_me_settings:
                // Settings and info are opened without a request code.
                MyMethod.toActivity(context, SelfSetting.class);
                break;
            case R.id.ixberel_fans_info:
                MyMethod.toActivity(context, SelfInfoActivity.class);
                break;
            case R.id.ixberel_shop:
                MyMethod.toActivityForResult((Activity) context, ShopWebActivity.class, BaseFinal.ShopFragment);
                break;
            case R.id.ixberel_main:
                MyMethod.toActivityForResult((Activity) context, MainWebActivity.class, BaseFinal.ShopFragment);
                break;
            case R.id.ixberel_forum:
                MyMethod.toActivityForResult((Activity) context, ForumWebActivity.class, BaseFinal.ShopFragment);
                break;
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void downloadVersion();
    }
}
