/*
 * Decodes an H.264 stream into a TextureView and saves still captures of it. When the texture's
 * surface becomes available, a MediaCodec decoder is configured for 720x480 at 30 fps, bound to
 * that surface and started, and the host is then asked to StartReceive. The host pushes each chunk
 * through setData, which queues the chunk and releases at most one decoded frame per call for
 * rendering. Destroying the surface releases the codec. A capture copies the view's bitmap, then a
 * worker thread writes a JPEG, inserts a media row and shows a dialog. The host Activity is
 * expected to implement OnFragmentInteractionListener, since mListener is called directly.
 */
package com.ixberel.usbdevice.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.ixberel.base.BaseFinal;
import com.ixberel.base.BaseStatic;
import com.ixberel.base.ServiceStatic;
import com.ixberel.bean.FileBean;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.usbdevice.R;
import com.ixberel.utils.MyMethod;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PreviewFragment extends Fragment implements TextureView.SurfaceTextureListener {
    private static final String MIME_TYPE = "video/avc";
    /**
     * Fixed decode size handed to the codec format; the incoming stream's own size is not read.
     */
    private int w, h;
    private OnFragmentInteractionListener mListener;//通信的接口
    private MediaCodec mCodec;//解码Codec
    private Surface mSurface;//解码地surface
    private TextureView textureView;
    private SurfaceTexture surfaceTexture;
    /**
     * Storage location value written into each FileBean; set to 2 for one device name and not
     * reset afterwards.
     */
    private int local = 0;

    public PreviewFragment() {
        w = 720;
        h = 480;

    }

    public static PreviewFragment newInstance() {
        PreviewFragment fragment = new PreviewFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_preview, container, false);
        initView(view);
        BaseStatic.savaInfoToSD("PreviewFragment onCreateView");
        return view;
    }

    private void initCodec() {
        try {
            mCodec = MediaCodec.createDecoderByType(MIME_TYPE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // KEY_FRAME_RATE is only a hint in the format.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, w, h);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // Passing mSurface makes decoded frames render straight onto the TextureView; null crypto
        // and flags 0 configure a decoder.
        mCodec.configure(mediaFormat, mSurface, null, 0);
        mCodec.start();
        BaseStatic.savaInfoToSD("PreviewFragment initCodec");
        // Data is requested only after start, so the first chunks find a running decoder.
        mListener.StartReceive();
    }

    //解码H264视频
    private void DecodeVideo(final byte[] buf, final int offset, final int length, final long pts) {
        // Returns quietly before the surface exists or after it is destroyed, since mCodec is null
        // in both cases.
        MediaCodec mediaCodec = mCodec;
        if (mediaCodec == null)
            return;
        try {
            ByteBuffer[] inputBufffers = mCodec.getInputBuffers();
            // A zero timeout makes both dequeues poll without waiting; when no input buffer is
            // free, the chunk is only logged and dropped.
            long kTimeOutUs = 0;
            int inputBufferIndex = mCodec.dequeueInputBuffer(kTimeOutUs);
            if (inputBufferIndex >= 0) {
                // fill inputBuffers[inputBufferIndex] with valid data
                ByteBuffer inputBuffer = inputBufffers[inputBufferIndex];
                inputBuffer.clear();
                // A chunk larger than the buffer's capacity throws BufferOverflowException, which
                // the catch below swallows, so that chunk is lost.
                inputBuffer.put(buf, offset, length);
                mCodec.queueInputBuffer(inputBufferIndex, 0, length, pts, 0);
                BaseStatic.savaInfoToSD("PreviewFragment input length = " + length + "\n");
            } else {
                BaseStatic.savaInfoToSD("PreviewFragment inputBufferIndex = " + inputBufferIndex + "\n");
            }

            //获取OuputBuffers
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Only one output buffer is drained per call; negative results such as try-again or
            // format-changed are just logged.
            int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, kTimeOutUs);
            if (outputBufferIndex >= 0) {
                // Empty output buffers are handed back without rendering.
                boolean doRender = (bufferInfo.size != 0);
                mCodec.releaseOutputBuffer(outputBufferIndex, doRender);
            } else {
                BaseStatic.savaInfoToSD("PreviewFragment outputBufferIndex = " + outputBufferIndex + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every chunk is queued with presentation time 0.
     */
    public void setData(byte[] bys, int offset, int length) {
        DecodeVideo(bys, offset, length, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context is not a listener, mListener stays null.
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
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        mSurface = new Surface(surfaceTexture);
        initCodec();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // mCodec is set to null so later setData calls skip decoding instead of using a released
        // codec.
        mCodec.release();
        mCodec = null;
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for data again on every resume while the shared preview flag is unset.
        if (!ServiceStatic.isStartUsbPreview) {
            mListener.StartReceive();
        }
    }


    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);

        void StartReceive();

        void onClick();
    }

    /**
     * A tap requests data while preview has not started; once it has, the tap is forwarded to the
     * host.
     */
    private void initView(View view) {
        textureView = (TextureView) view.findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(this);
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ServiceStatic.isStartUsbPreview) {
                    mListener.StartReceive();
                } else {
                    mListener.onClick();
                }
            }
        });
    }

    /**
     * Returns the bitmap immediately while SavePic writes it in the background; returns null when
     * the view does not exist yet.
     */
    public Bitmap getCapture() {
        Bitmap capture = null;
        if (textureView != null) {
            capture = textureView.getBitmap();
            SavePic savePic = new SavePic(capture);
            savePic.start();
        }
        return capture;
    }

    /**
     * Writes one bitmap to a JPEG file, records it in the media database and confirms on the UI
     * thread.
     */
    class SavePic extends Thread {

        Bitmap bitmap;
        // Taken on the UI thread: the screen may be left before run ends.
        Activity activity = getActivity();

        protected SavePic(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // Thread was built without a Runnable, so this super call does nothing.
            super.run();
            long fileTime = System.currentTimeMillis();
            // Names have one-second resolution, so two captures within the same second write to
            // the same path and the later one overwrites the first.
            String filePath = BaseStatic.MediaPath + "/" + paserTime(fileTime) + ".jpg";
            File file = new File(filePath);
            FileOutputStream fos = null;
            try {
                // Creates the media directory if it is missing; the result is not checked, and a
                // failure shows up as FileNotFoundException below.
                new File(BaseStatic.MediaPath).mkdirs();
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // On any write failure the thread stops before the database row and the dialog.
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            if (BaseFinal.CurrentDeviceName.equals("IWT-AGS58")) {
                local = 2;
            }
            // The row takes the saved file's name, path, byte length and capture time, plus the
            // local value.
            FileBean fileBean = new FileBean(null, file.getName(), null, filePath, null, file.length(), fileTime, 0, local, 0);
            // Uses the Activity captured at construction because getActivity can return null once
            // the fragment is detached.
            SqliteMediaOperation.getInstence(activity).Insert(fileBean);

            // The dialog is shown on the UI thread because run executes on this worker thread,
            // and only while the screen is still open.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        MyMethod.ShowDialog(activity, R.string.captureSuccess);
                    }
                }
            });
        }
    }

    /**
     * Same as getCapture but returns nothing.
     */
    public void setCapture() {
        if (textureView != null) {
            Bitmap capture = textureView.getBitmap();
            SavePic savePic = new SavePic(capture);
            savePic.start();
        }
    }

    /**
     * A new SimpleDateFormat on each call because that class is not thread-safe and SavePic
     * threads may call this at the same time; it uses the default locale and time zone.
     */
    private static String paserTime(long milliseconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return format.format(new Date(milliseconds));
    }

}
