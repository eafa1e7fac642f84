package com.ixberel.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixberel.sportcamera.R;
import com.ixberel.utils.LogUtils;

/**
 * Full-size view of the last snapshot, from a file path or from PNG bytes. A tap on the image
 * asks the host to close it.
 */
public class BigImageFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private ImageView big_image_iv;
    private Bitmap bitmap;

    public static BigImageFragment newInstance() {
        BigImageFragment fragment = new BigImageFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_big_image, container, false);
        big_image_iv = (ImageView) view.findViewById(R.id.big_image_iv);
        big_image_iv.setImageBitmap(bitmap);
        big_image_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.close();
            }
        });
        return view;
    }

    /**
     * Shows the image file at this path.
     */
    public void setmParam1(String path) {
        LogUtils.i("BigImageFragment setmParam1 = " + path);
        setBitmap(BitmapFactory.decodeFile(path));
    }

    /**
     * Shows the encoded image (PNG) in bytes.
     */
    public void setBytes(byte[] bytes) {
        setBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    // A host that only hides and shows the fragment keeps its view, so the image is set at once.
    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (big_image_iv != null) {
            big_image_iv.setImageBitmap(bitmap);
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void close();
    }
}
