/*
 * Binds four check boxes to one shared listener and forwards each toggle, with the button itself,
 * to the hosting activity, which must implement the nested interface or onAttach throws. onResume
 * reloads the stored states through MyMethod.getSelectItem, so the boxes show whatever was last
 * saved under the four keys. The fragment itself never saves them.
 */
package com.ixberel.usbdevice.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixberel.usbdevice.R;
import com.ixberel.utils.MyMethod;

/**
 * Panel of four check boxes choosing which overlay items show: battery, channel, video (record)
 * and capture. Every change goes to the host as onFragmentClick(button, isChecked).
 */
public class SelectFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private OnFragmentInteractionListener mListener;
    /**
     * jieping_cb is read from index 3 of the restored array, the "capture" key.
     */
    private CompoundButton battery_cb, channel_cb, video_cb, jieping_cb;

    public static SelectFragment newInstance() {
        SelectFragment fragment = new SelectFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usb_select, container, false);
        battery_cb = (CompoundButton) view.findViewById(R.id.battery_cb);
        channel_cb = (CompoundButton) view.findViewById(R.id.channel_cb);
        video_cb = (CompoundButton) view.findViewById(R.id.video_cb);
        jieping_cb = (CompoundButton) view.findViewById(R.id.jieping_cb);
        // Listeners go on here, before onResume restores the states, so restoring a value that
        // differs from the layout's default is also forwarded to the host.
        battery_cb.setOnCheckedChangeListener(this);
        channel_cb.setOnCheckedChangeListener(this);
        video_cb.setOnCheckedChangeListener(this);
        jieping_cb.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same keys the host reads. setChecked reports only real changes to the listener.
        boolean[] selectItem = MyMethod.getSelectItem(getActivity(), new String[]{"battery", "channel", "video", "capture"});
        // The array follows the key order above (battery, channel, video, capture); keys never
        // stored come back unchecked.
        battery_cb.setChecked(selectItem[0]);
        channel_cb.setChecked(selectItem[1]);
        video_cb.setChecked(selectItem[2]);
        jieping_cb.setChecked(selectItem[3]);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time keeps mListener non-null while attached, which onCheckedChanged
        // relies on.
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
        // Cleared so the fragment keeps no reference to the activity it has left.
        mListener = null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // All four boxes share this one callback, so the receiver has to tell them apart by the
        // button passed.
        mListener.onFragmentClick(buttonView, isChecked);
    }

    /**
     * Implemented by the hosting activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onFragmentClick(CompoundButton button, boolean isChecked);
    }
}
