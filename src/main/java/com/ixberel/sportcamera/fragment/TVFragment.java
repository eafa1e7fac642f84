/*
 * Shows a radio group of two buttons and passes each selection to the hosting activity, which must
 * implement the nested listener interface or onAttach throws. A mode given through setStd_rg waits
 * in tvMode until onResume checks the matching button. That button is found through std_rg, which
 * is bound in onCreateView, so setStd_rg is the only call that is safe before the view exists.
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

/**
 * TV standard picker: 0 PAL, 1 NTSC. Reports onCheckChanged(3, 0 or 1).
 */
public class TVFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private OnFragmentInteractionListener mListener;
    private RadioGroup std_rg;
    /**
     * Starts at 0, so without a setStd_rg call onResume checks std_rb_0; values other than 0 and 1
     * leave the group as it is.
     */
    private int tvMode;

    public static TVFragment newInstance() {
        TVFragment fragment = new TVFragment();
        return fragment;
    }

    /**
     * Only stored; it is applied at the next onResume.
     */
    public void setStd_rg(int tvMode) {
        this.tvMode = tvMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv, container, false);
        std_rg = (RadioGroup) view.findViewById(R.id.std_rg);
        std_rg.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // check() fires onCheckedChanged when the selection changes, so restoring the mode also
        // sends it to the listener.
        if (tvMode == 1) {
            std_rg.check(R.id.std_rb_1);
        } else if (tvMode == 0) {
            std_rg.check(R.id.std_rb_0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time keeps mListener non-null while the fragment is attached, which
        // onCheckedChanged relies on since it calls it without a check.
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
        // Cleared so the fragment keeps no reference to the activity once it has left it.
        mListener = null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two known ids are reported, with the flag 3 this fragment always passes; any
        // other id, such as -1 from clearCheck, is ignored.
        if (checkedId == R.id.std_rb_0) {
            mListener.onCheckChanged(3, 0);
        } else if (checkedId == R.id.std_rb_1) {
            mListener.onCheckChanged(3, 1);
        }
    }

    /**
     * Implemented by the hosting activity; onCheckChanged gets the flag and the chosen position.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onCheckChanged(int flag, int position);
    }
}
