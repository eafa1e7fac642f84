/*
 * Shows a three-item grid built afresh on every onResume, each item with the same icon and one
 * quality label, and marks the current value through WBAdapter. The host stores the camera's value
 * with setmParam1 before the picker is shown, and receives each tapped position through
 * selectItem. Once the camera accepts a value, the host calls setParamsSuccess to move the mark
 * without rebuilding the grid. The close icon calls the host's close.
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
 * Video quality ("qxd") picker: 0 exquisite, 1 good, 2 normal, the position in the grid. A click
 * sends selectItem(4, value).
 */
public class CodeRateFragment extends Fragment {
    /**
     * Already a grid index (0..2), so it needs no shifting.
     */
    private int mParam1;
    private OnFragmentInteractionListener mListener;
    private GridView code_rate_gv;
    private ImageView code_rate_close;
    /**
     * This order fixes the values: each label's index is the value sent for it.
     */
    private int[] names = {R.string.quality_ultra, R.string.quality_high, R.string.quality_normal};
    private List<ParamsItem> itemList;
    private WBAdapter wbAdapter;
    /**
     * Tells the host's selectItem which camera parameter a click belongs to.
     */
    private int flag = 4;

    public static CodeRateFragment newInstance() {
        CodeRateFragment fragment = new CodeRateFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_code_rate, container, false);
        code_rate_gv = (GridView) view.findViewById(R.id.code_rate_gv);
        code_rate_close = (ImageView) view.findViewById(R.id.code_rate_close);
        code_rate_close.setOnClickListener(new View.OnClickListener() {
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
        // Rebuilt on each resume so that a value stored by setmParam1 since the last showing is
        // marked.
        itemList = new ArrayList<ParamsItem>();
        for (int i = 0; i < names.length; i++) {
            ParamsItem item = new ParamsItem();
            item.setIcon(R.mipmap.qingxidu_1);
            item.setName(names[i]);
            itemList.add(item);
        }
        // mParam1 is passed unchanged as the marked index; for example, 2 marks the normal-quality
        // cell.
        wbAdapter = new WBAdapter(getActivity(), itemList, mParam1);
        code_rate_gv.setAdapter(wbAdapter);
        code_rate_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the raw position; for example, a tap on the second cell sends
                // selectItem(4, 1) for good. The fragment itself does not move the mark here.
                mListener.selectItem(flag, position);
            }
        });
    }

    /**
     * wbAdapter is null until the first onResume, so call this only after it.
     */
    public void setParamsSuccess(int mode) {
        // mode uses the same 0..2 range as the grid index.
        wbAdapter.setPosition(mode);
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
        if (context instanceof OnFragmentInteractionListener) {
            // If the context is not a listener, mListener stays null and nothing else happens
            // here.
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
