/*
 * A grid of five white balance presets, each an icon and a name. The host sets the current
 * selection with setmParam1 before resume, and onResume builds a fresh item list and adapter from
 * it. Tapping a cell sends its index to the host through selectItem with flag 0, and
 * setParamsSuccess moves the adapter's selection afterwards.
 */
package com.ixberel.sportcamera.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberel.bean.ParamsItem;
import com.ixberel.sportcamera.R;
import com.ixberel.sportcamera.adapter.WBAdapter;

import java.util.ArrayList;
import java.util.List;

public class WBFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private int mParam1;
    private OnFragmentInteractionListener mListener;  //定义fragment 与上层activity相关联的通道，此处即定义好监听器
    private TextView wb_tv;
    private GridView wb_gv;
    /**
     * icons and names are parallel; index i is the grid position reported for that preset. The
     * loop runs over icons.length and reads names[i], so names must be at least as long as icons.
     */
    private int[] icons = {R.mipmap.wb_auto, R.mipmap.wb_sun, R.mipmap.wb_cloud, R.mipmap.wb_lamp, R.mipmap.wb_fluor};
    private int[] names = {R.string.auto, R.string.wb_sun, R.string.wb_cloud, R.string.wb_lamp,
            R.string.wb_fluor};
    private List<ParamsItem> itemList;
	private WBAdapter wbAdapter;
	private ImageView wb_close;
	/**
	 * Fixed at 0, so a host implementing both this and ExposureFragment's listener can tell the
	 * two apart in one selectItem method.
	 */
	private int flag = 0;

    public static WBFragment newInstance() {
        WBFragment fragment = new WBFragment();
        return fragment;
    }

    public WBFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	View view = inflater.inflate(R.layout.fragment_wb, container, false);
    	wb_tv = (TextView) view.findViewById(R.id.wb_tv);
    	wb_gv = (GridView) view.findViewById(R.id.wb_gv);
    	wb_close = (ImageView) view.findViewById(R.id.wb_close);
    	wb_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.close();
			}
		});
    	return view;
    }

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume, and the adapter is replaced along with it.
		itemList = new ArrayList<ParamsItem>();
	    for (int i = 0; i < icons.length; i++) {
	            ParamsItem item = new ParamsItem();
	            item.setIcon(icons[i]);  
	            item.setName(names[i]);
	            itemList.add(item);
	        }
	    wbAdapter = new WBAdapter(getActivity(), itemList, mParam1);
	    wb_gv.setAdapter(wbAdapter);
	    wb_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is 0 to 4, an index into icons and names.
				mListener.selectItem(flag, position);
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * wbAdapter is null until the first onResume, so call this only after it.
	 */
	public void setParamsSuccess(int position) {
		// The next onResume builds a new adapter from mParam1, so a position set only here does
		// not survive a resume unless setmParam1 is also called.
		wbAdapter.setPosition(position);
	}
	
    public void setmParam1(int mParam1) {
        this.mParam1 = mParam1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike ExposureFragment, a host without the interface is accepted and mListener stays
        // null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void selectItem(int flag, int position);
        void close();
    }
}
