/*
 * A two-option radio group for the loop recording mode. The host stores the current mode with
 * setLoop_rg, onResume checks the matching button, and each change of selection is reported
 * through onCheckChanged with flag 1 and position 0 or 1. The host must implement the listener
 * interface, or attaching throws.
 */
package com.ixberel.sportcamera.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ixberel.sportcamera.R;

public class XunhuanFragment extends Fragment implements RadioGroup.OnCheckedChangeListener{

	private RadioGroup loop_rg;
	private OnFragmentInteractionListener mListener;
	/**
	 * Only 0 and 1 select a button; other values leave the group as it is.
	 */
	private int loopMode;
	
    public static XunhuanFragment newInstance() {
        XunhuanFragment fragment = new XunhuanFragment();
        return fragment;
    }

    public void setLoop_rg(int loopMode) {
		this.loopMode = loopMode;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xunhuan, container, false);
        loop_rg = (RadioGroup) view.findViewById(R.id.loop_rg);
        loop_rg.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // check fires onCheckedChanged when the selection changes, so the restored mode can be
        // reported back to the host on resume.
        if (loopMode == 1) {
        	loop_rg.check(R.id.loop_rb_1);
		} else if (loopMode == 0) {
			loop_rg.check(R.id.loop_rb_0);
		}
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.loop_rb_1) {
			// Flag 1 sets these calls apart from OSDFragment's flag 2 when one host implements
			// both onCheckChanged methods, whose signatures are identical.
			mListener.onCheckChanged(1, 1);
		} else if (checkedId == R.id.loop_rb_0) {
			mListener.onCheckChanged(1, 0);
      }
	}
	
	public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onCheckChanged(int flag, int position);
    }
}
