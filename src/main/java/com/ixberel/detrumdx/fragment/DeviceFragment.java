/*
 * Shows the user's devices as cards in two swipeable pagers behind two tabs. The own-devices tab
 * loads rows from a SQLite table on a background thread, and seeds two default rows when the table
 * is empty. The more-devices tab uses a fixed list built from the image and caption arrays. Loader
 * threads send OWNList to the handler, which binds the rows to the first pager, picks the card to
 * show from the accessory state, and sets whether the enter-camera button is visible. The static
 * flag keeps the last tab, and onResume reopens it. Card clicks and the enter button go to the
 * host activity through OnFragmentInteractionListener, which onAttach requires.
 */
package com.ixberel.detrumdx.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixberel.base.ServiceStatic;
import com.ixberel.bean.ViewPagerItem;
import com.ixberel.costomview.MyViewPager;
import com.ixberel.costomview.MyViewPagerCall;
import com.ixberel.detrumdx.R;
import com.ixberel.detrumdx.base.IxberelApp;
import com.ixberel.detrumdx.base.DeviceStatic;
import com.ixberel.sqlite.SqliteDeviceOperate;
import com.ixberel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DeviceFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class DeviceFragment extends Fragment implements View.OnClickListener {
    /**
     * OWN_DEVICE and MORE_DEVICE are the tab ids stored in flag; OWNList is the message code that
     * loader threads send to the handler.
     */
    private final int OWN_DEVICE = 0;
    private final int MORE_DEVICE = 1;
    private final int OWNList = 100;
    private Context context;
    private OnFragmentInteractionListener mListener;
    private MyViewPager myViewPager;
    private TextView tvOwnDevice, tvMoreDevice;
    private List<ViewPagerItem> list;
    /**
     * Both pagers share this index: their SelectItem callbacks write it, and a tab click resets it
     * to 0 before switching.
     */
    private int currentPosition;
    /**
     * It is static, so the last tab outlives this instance and onResume reopens that tab in a new
     * fragment.
     */
    private static int flag = 0;//判断我的设备和更多设备显示
    private TextView enter_camera;//进入摄像机按钮
    private List<ViewPagerItem> list_2;//更多设备的数据
    private MyViewPager myViewpager2;
    /**
     * This array runs in step with jieshao: onResume builds card i from imageIds[i] and
     * jieshao[i]. The same index i also picks the device kind in connectDevice, so the four
     * entries map to tags 0 to 3.
     */
    int[] imageIds = new int[]{
            R.mipmap.wurenji1,
            R.mipmap.wurenji2,
            R.mipmap.wurenji3,
            R.mipmap.wurenji4
    };
    String[] jieshao = new String[]{
            "Dynam Gloster Meteor Twin 70mm EDF Jet 4S",
            "TomBee 150 Racing Drones Build-in receiver",
            "Dynam P-61 Black Widow 1500mm Wingspan",
            "Dynam Supermatine spitfire MK.VB 1200mm Wingspan",
    };

    public DeviceFragment() {
        // Required empty public constructor

    }

    /**
     * Used for IWT cards: the enter button shows only while the accessory is connected.
     */
    private void UsbIsShow() {
        if (!ServiceStatic.isAccessoryConnect) {
            enter_camera.setVisibility(View.INVISIBLE);
        } else {
            enter_camera.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used for the other cards, the reverse of UsbIsShow: the button shows only while no accessory
     * is connected.
     */
    private void OtherIsShow() {
        if (!ServiceStatic.isAccessoryConnect) {
            enter_camera.setVisibility(View.VISIBLE);
        } else {
            enter_camera.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handler() binds to the Looper of the thread that builds this fragment. Worker threads hand
     * their query results back through it, so that view calls run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == OWNList) {
                LogUtils.e("DeviceFragment size = " + list.size());
                myViewPager.setList(list);
                // Keeps a stale index in range after the rows shrink. For example, index 3 with
                // two rows becomes 0.
                if(currentPosition >= list.size()) {
                    currentPosition = 0;
                }
                LogUtils.e("ServiceStatic.isLaunchUsbService = " + ServiceStatic.isLaunchUsbService);
                // With the accessory connected its IWT row is shown, wherever the names sort it;
                // without an IWT row the index chosen above stays.
                if (ServiceStatic.isAccessoryConnect) {
                    // If several names contain IWT, the last match wins.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getName().contains("IWT")) {
                            currentPosition = i;
                        }
                    }
                } else {
                    // Without the accessory the first card is always shown. This overrides the IWT
                    // index that setList chose.
                    currentPosition = 0;
                }
                myViewPager.setItem(currentPosition);

                if (list.get(currentPosition).getName().contains("IWT")) {

                    UsbIsShow();

                } else {

                    OtherIsShow();
                }
                // The callback is replaced on each reload. A name that contains neither IWT nor
                // DCAM changes currentPosition but leaves the button as it was.
                myViewPager.setMyViewPagerCall(new MyViewPagerCall() {
                    @Override
                    public void onClick(View v, int i) {

                    }

                    @Override
                    public void SelectItem(int i) {
                        currentPosition = i;
                        if (list.get(i).getName().contains("IWT")) {
                            UsbIsShow();

                        } else if (list.get(i).getName().contains("DCAM")) {
                            OtherIsShow();
                        }
                    }
                });

            }

        }
    };


    /**
     * 对设备进行刷新
     */
    public void setList(boolean isSuccess) {
        // When isSuccess is false, nothing is reloaded.
        if (isSuccess) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (list != null) {
                        list.clear();
                    }
                    // The query runs off the handler's thread. The loop below presets the IWT
                    // index, but the handler recomputes it from the accessory state.
                    list = SqliteDeviceOperate.getInstance(context).SelectAll();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getName().contains("IWT")) {
                            currentPosition = i;
                        }
                    }
                    handler.sendEmptyMessage(OWNList);
                }
            }).start();
        }
    }

    /**
     * 当usb客户端断开的时候会被调用
     */
    public void usbDisconnect() {
        // This acts only while the own tab is active and rows are loaded; it jumps back to the
        // first card.
        if (flag == OWN_DEVICE && list != null && list.size() != 0) {
            currentPosition = 0;
            myViewPager.setItem(currentPosition);
            // The name is captured as final so the posted runnable reads the card chosen now, not
            // a later position.
            final String name = list.get(currentPosition).getName();
            // The visibility change goes through the handler: an IWT card hides the button and a
            // DCAM card shows it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (name.contains("IWT")) {
                        enter_camera.setVisibility(View.INVISIBLE);
                    } else if (name.contains("DCAM")) {
                        enter_camera.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public static DeviceFragment newInstance() {
        DeviceFragment fragment = new DeviceFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        initView(view);
        return view;
    }

    /**
     * The more-devices list is rebuilt on every resume. Card clicks map by index to connectDevice,
     * and the tab saved in flag is then reopened, which also reloads the own rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("DeviceFragment onResume");
        // Clearing first keeps repeated resumes from adding duplicate cards. list_2 exists because
        // onCreateView runs initView before onResume.
        list_2.clear();
        for (int i = 0; i < imageIds.length; i++) {
            ViewPagerItem item = new ViewPagerItem();
            item.setName("");
            item.setMsg(jieshao[i]);
            item.setImage(imageIds[i]);
            list_2.add(item);
        }
        myViewpager2.setList(list_2);
        myViewpager2.setMyViewPagerCall(new MyViewPagerCall() {
            @Override
            public void onClick(View v, int i) {
                connectDevice(i);
            }

            @Override
            public void SelectItem(int i) {
                currentPosition = i;
            }


        });
        // With flag at OWN_DEVICE, this starts a new database load each time the fragment resumes.
        onClickedDeviceSwitch(flag);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored context is used by setList to open the database.
        this.context = context;
        // A host that does not implement the interface makes attach throw, so every host activity
        // must implement it.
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
     * This must run before onResume, which uses list_2, myViewpager2 and the listeners set here.
     */
    private void initView(View parentView) {
        tvOwnDevice = (TextView) parentView.findViewById(R.id.tv_own_device);
        tvMoreDevice = (TextView) parentView.findViewById(R.id.tv_more_device);
        myViewPager = (MyViewPager) parentView.findViewById(R.id.my_viewpager);

        list_2 = new ArrayList<>();

        enter_camera = (TextView) parentView.findViewById(R.id.enter_camera);
        myViewpager2 = (MyViewPager) parentView.findViewById(R.id.my_viewpager2);

        tvOwnDevice.setOnClickListener(this);
        tvMoreDevice.setOnClickListener(this);
        enter_camera.setOnClickListener(this);
    }

    private void onClickedDeviceSwitch(int tab) {
        switch (tab) {
            case OWN_DEVICE:
                showOwn();
                myViewPager.setVisibility(View.VISIBLE);
                myViewpager2.setVisibility(View.GONE);
                // The own rows load on a new thread, so the tab shows before the data arrives; the
                // handler fills the pager later.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        list = SqliteDeviceOperate.getInstance(IxberelApp.appInstance()).SelectAll();
                        // With an empty or null result, two default rows, one DCAM and one IWT,
                        // are inserted. The table is then read again, so the list holds whatever
                        // the database returns.
                        if (list == null || list.size() == 0) {
                            ViewPagerItem item = new ViewPagerItem();
                            item.setName("DCAM-H");
                            item.setMsg("0.0.1.20180316121212");
                            item.setImage(R.mipmap.sport);
                            SqliteDeviceOperate.getInstance(IxberelApp.appInstance()).Insert(item);

                            ViewPagerItem item2 = new ViewPagerItem();
                            item2.setName("IWT-AGS58");
                            item2.setMsg("0.0.1.20180316121212");
                            item2.setImage(R.mipmap.mslogo);
                            SqliteDeviceOperate.getInstance(IxberelApp.appInstance()).Insert(item2);
                            list = SqliteDeviceOperate.getInstance(IxberelApp.appInstance()).SelectAll();
                            handler.sendEmptyMessage(OWNList);
                        } else {
                            handler.sendEmptyMessage(OWNList);
                        }
                    }
                }).start();
                // flag changes at once, before the loader thread finishes.
                flag = OWN_DEVICE;
                break;
            case MORE_DEVICE:
                showMore();
                // currentPosition may come from the own rows, which can be longer than list_2, so
                // only an index within list_2 is applied.
                if (currentPosition < list_2.size()) {
                    myViewpager2.setItem(currentPosition);
                }
                flag = MORE_DEVICE;
                break;
            // Tab values other than the two ids change nothing.
            default:
                break;
        }

    }

    private void showOwn() {
        tvOwnDevice.setTextColor(getResources().getColor(R.color.gray_4a));
        tvOwnDevice.setBackgroundResource(R.drawable.shape_tv_owndevice_bg_true);
        tvMoreDevice.setTextColor(getResources().getColor(R.color.gray_b));
        tvMoreDevice.setBackgroundResource(R.drawable.shape_tv_owndevice_bg_false);
        // The button stays hidden until the handler decides from the loaded rows.
        enter_camera.setVisibility(View.INVISIBLE);
    }

    private void showMore() {
        tvMoreDevice.setTextColor(getResources().getColor(R.color.gray_4a));
        tvMoreDevice.setBackgroundResource(R.drawable.shape_tv_owndevice_bg_true);
        tvOwnDevice.setTextColor(getResources().getColor(R.color.gray_b));
        tvOwnDevice.setBackgroundResource(R.drawable.shape_tv_owndevice_bg_false);
        myViewpager2.setVisibility(View.VISIBLE);
        // On the more tab the button is removed from the layout, not just hidden.
        enter_camera.setVisibility(View.GONE);
        myViewPager.setVisibility(View.GONE);
        myViewpager2.UpData(list_2, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_own_device:
                currentPosition = 0;
                onClickedDeviceSwitch(OWN_DEVICE);
                break;
            case R.id.tv_more_device:
                currentPosition = 0;
                onClickedDeviceSwitch(MORE_DEVICE);
                break;
            case R.id.enter_camera:
                if (flag == OWN_DEVICE) {
                    if (list != null && list.size() != 0) {
                        // The name comes from the pager's current item rather than
                        // currentPosition, so it matches the card on screen.
                        mListener.EnterDevice(list.get(myViewPager.getItem()).getName());
                    }
                } else if (flag == MORE_DEVICE) {
                    myViewpager2.getItem();
                }
                break;
            default:
                break;

        }
    }

    /**
     * 点击之后跳转连接设备
     */
    private void connectDevice(int tag) {
        // tag is the card index in list_2, following the order of imageIds; any index outside 0 to
        // 3 makes no call.
        if (tag == 0) {
            mListener.StartDetails(DeviceStatic.FeiKong);
        } else if (tag == 1) {
            mListener.StartDetails(DeviceStatic.SportCamera);
        } else if (tag == 2) {
            mListener.StartDetails(DeviceStatic.Digifax);
        } else if (tag == 3) {
            mListener.StartDetails(DeviceStatic.HardDeck);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        /**
         * Receives the stored name of the current own-device card, such as DCAM-H or IWT-AGS58
         * from the seeded rows.
         */
        void EnterDevice(String name);
        /**
         * Receives one of the DeviceStatic keys chosen in connectDevice.
         */
        void StartDetails(String name);
    }
}
