/*
 * A two-option radio group for the OSD setting. The host stores the current mode with setOsd_rg,
 * onResume checks the matching button, and each change of selection is reported through
 * onCheckChanged with flag 2 and position 0 or 1. The host must implement the listener interface.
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

public class OSDFragment extends Fragment implements RadioGroup.OnCheckedChangeListener{
	private OnFragmentInteractionListener mListener;
	private RadioGroup osd_rg;
	/**
	 * Only 0 and 1 select a button; any other value leaves the group as it is.
	 */
	private int osdMode;
	
	public static OSDFragment newInstance() {
		OSDFragment fragment = new OSDFragment();
		return fragment;
	}
	
	public void setOsd_rg(int osdMode) {
		this.osdMode = osdMode;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_osd, container, false);
		osd_rg = (RadioGroup) view.findViewById(R.id.osd_rg);
		osd_rg.setOnCheckedChangeListener(this);
		return  view;
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (osdMode == 1) {
			// check fires onCheckedChanged when the selection changes, so a resume can report the
			// restored mode back to the host.
			osd_rg.check(R.id.osd_rb_1);
		} else if (osdMode == 0) {
			osd_rg.check(R.id.osd_rb_0);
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
		if (checkedId == R.id.osd_rb_0) {
			// Flag 2 tells the host's onCheckChanged that the call came from this fragment rather
			// than XunhuanFragment, which uses 1.
			mListener.onCheckChanged(2, 0);
		} else if (checkedId == R.id.osd_rb_1) {
			mListener.onCheckChanged(2, 1);
		}
	}
	
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
		void onCheckChanged(int flag, int position);
	}
}
