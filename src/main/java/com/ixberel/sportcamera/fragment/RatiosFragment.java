/*
 * Shows a six-item resolution grid built afresh on every onResume, all items with the same icon,
 * and marks the current value through WBAdapter. The camera's values start at 1 while grid
 * positions start at 0, so the value is lowered by one going into the adapter and raised by one
 * going out to the host. The host stores the value with setmParam1, gets taps through selectItem,
 * and calls setParamsSuccess once the camera confirms.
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

import com.ixberel.bean.ParamsItem;
import com.ixberel.sportcamera.R;
import com.ixberel.sportcamera.adapter.WBAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Recording resolution picker. Values are 1..6, one more than the position in the grid. A click
 * sends selectItem(2, value).
 */
public class RatiosFragment extends Fragment {
    /**
     * Holds a camera value in 1..6, not a grid index. It is 0 until setmParam1 is called.
     */
    private int mParam1;
    private OnFragmentInteractionListener mListener;
    private GridView ratios_gv;
    private ImageView ratios_close;
    /**
     * The label at index i stands for camera value i + 1.
     */
    private int[] names = {R.string.ratios_item_1, R.string.ratios_item_2, R.string.ratios_item_3,
            R.string.ratios_item_4, R.string.ratios_item_5, R.string.ratios_item_6};
    private List<ParamsItem> itemList;
    private WBAdapter wbAdapter;
    /**
     * Tells the host's selectItem that a click belongs to the resolution.
     */
    private int flag = 2;

    public static RatiosFragment newInstance() {
        RatiosFragment fragment = new RatiosFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ratios, container, false);
        ratios_gv = (GridView) view.findViewById(R.id.ratios_gv);
        ratios_close = (ImageView) view.findViewById(R.id.ratios_close);
        ratios_close.setOnClickListener(new View.OnClickListener() {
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
        // Rebuilt on every resume so that the latest stored value is marked.
        itemList = new ArrayList<ParamsItem>();
        for (int i = 0; i < names.length; i++) {
            ParamsItem item = new ParamsItem();
            item.setIcon(R.mipmap.ratio_1);
            item.setName(names[i]);
            itemList.add(item);
        }
        // The value is turned into an index; for example, 3 marks the third cell. An unset 0 gives
        // -1, which is outside the grid.
        wbAdapter = new WBAdapter(getActivity(), itemList, mParam1 - 1);
        ratios_gv.setAdapter(wbAdapter);
        ratios_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position + 1 turns the index back into a value, so the first cell sends
                // selectItem(2, 1).
                mListener.selectItem(flag, position + 1);
            }
        });
    }

    /**
     * wbAdapter is null until the first onResume, so call this only after it.
     */
    public void setParamsSuccess(int mode) {
        // Same value-to-index shift as in onResume: mode 6 marks position 5, the last cell.
        wbAdapter.setPosition(mode - 1);
    }

    /**
     * Only stored; it is applied at the next onResume.
     */
    public void setmParam1(int mParam1) {
        this.mParam1 = mParam1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context is not a listener, mListener stays null and nothing else happens here.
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
