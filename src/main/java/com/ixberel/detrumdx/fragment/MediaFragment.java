/*
 * Shows a two-column grid that holds either the saved device list (isLocal 0) or the stored media
 * rows of one device (isLocal 1 or 2), and lets the user open, select, delete and share them.
 * Database reads run on plain threads through the SQLite helpers. Their results come back as
 * Handler messages on the main looper, where list_bean, the list the adapter draws from, is
 * replaced or extended. Tapping a device name switches isLocal and loads page 1 of its media, and
 * refresh and load-more page through the same query. Edit mode starts on a long press in a media
 * view and ends through cancelBottom or when DeleteTask finishes, and the host activity is told of
 * mode changes through OnFragmentInteractionListener.
 */
package com.ixberel.detrumdx.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberel.ShareSettingActivity;
import com.ixberel.base.BaseFinal;
import com.ixberel.base.ServiceStatic;
import com.ixberel.bean.FileBean;
import com.ixberel.bean.FileBeanAll;
import com.ixberel.bean.ShareBean;
import com.ixberel.bean.ViewPagerItem;
import com.ixberel.detrumdx.R;
import com.ixberel.detrumdx.activity.MainActivity;
import com.ixberel.detrumdx.adapter.LocalRefreshAdapter;
import com.ixberel.myijkplayer.activities.VideoActivity;
import com.ixberel.sportcamera.BigImageActivity;
import com.ixberel.sqlite.SqliteDeviceOperate;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.sqlite.SqliteShareOperate;
import com.ixberel.swipe.BaseRecyclerAdapter;
import com.ixberel.swipe.OnLoadMoreListener;
import com.ixberel.swipe.OnRefreshListener;
import com.ixberel.swipe.SuperRefreshRecyclerView;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.MyMethod;
import com.ixberel.utils.NfsUtil;
import com.ixberel.utils.ShareUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaFragment extends Fragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, BaseRecyclerAdapter.OnItemLongClickListener, BaseRecyclerAdapter.OnItemClickListener {
    private OnFragmentInteractionListener mListener;
    private GridLayoutManager gridLayoutManager;
    private SuperRefreshRecyclerView refresh_view;
    private LinearLayout bottom_local;
    private TextView noFiles_tv;
    private TextView selectAll_local, delete_local, cancel_local, share_tv;
    private LocalRefreshAdapter localRefreshAdapter;
    /**
     * The same list object is cleared and refilled by the handler rather than replaced, and each
     * row's selection flag is stored on its FileBean.
     */
    private ArrayList<FileBean> list_bean;
    /**
     * isEdit turns on the check-box mode and the bottom bar; isSelectAll records that the
     * select-all button last selected every row and picks that button's label.
     */
    private boolean isEdit, isSelectAll;
    /**
     * 1-based page passed to SelectLocal; set to 1 on refresh and when a device is opened, raised
     * by load-more.
     */
    private int localPage = 1;
    /**
     * 0 while the device list is shown; 1 or 2 once a device's media is open, passed as the second
     * argument of SelectLocal. Refresh, load-more and long-press editing do nothing in state 0.
     */
    public int isLocal = 0;
    private MainActivity parentActivity;
    /**
     * Kept so onStop can ask a running delete to stop before its next file.
     */
    DeleteTask deleteTask;
    /**
     * Content URIs of the images picked for the latest share; cleared on each share tap and later
     * handed to the share dialog.
     */
    private ArrayList<Uri> uris;
    PackageManager pm;
    /**
     * Apps that accept an image ACTION_SEND, filled on the main thread before the worker in
     * getShareList reads it.
     */
    List<ResolveInfo> list;
    List<ShareBean> shareList;


    public static MediaFragment newInstance() {
        MediaFragment fragment = new MediaFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_media, container, false);
        initView(inflate);
        return inflate;
    }

    public void onButtonPressed() {
        cancelBottom();
    }

    /**
     * Message 11 only notifies the existing adapter, so this needs an earlier LoadDevice(10) to
     * have built it.
     */
    public void onBackDeviceList() {
        LoadDevice(11);
    }

    /**
     * Reads saved devices on a worker thread and wraps each name in a FileBean, so device rows and
     * media rows use one adapter. flag picks the handler message: 10 builds a new adapter, 11
     * reuses the current one.
     */
    private void LoadDevice(final int flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (list_bean == null) {
                    list_bean = new ArrayList<>();
                }
                List<ViewPagerItem> list = SqliteDeviceOperate.getInstance(parentActivity).SelectAll();
                // With no saved devices nothing is posted, so list_bean and the adapter are left as
                // they were and isLocal keeps its old value.
                if (list != null && list.size() != 0) {
                    ArrayList<FileBean> beans = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        FileBean fileBean = new FileBean();
                        fileBean.setFileName(list.get(i).getName());
                        beans.add(fileBean);
                    }
                    // Device mode is set before the post, so refresh and load-more treat the grid
                    // as the device list.
                    isLocal = 0;
                    mListener.onLocal(isLocal);
                    handler.obtainMessage(flag, beans).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity and also implement the listener; parentActivity is the
        // Context for every database helper and Intent here.
        parentActivity = (MainActivity) context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        LogUtils.i("MediaFragment onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        LogUtils.i("MediaFragment onDetach");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (list_bean == null) {
            list_bean = new ArrayList<>();
        }
        // The device list is reloaded and the adapter rebuilt only while this shared flag is set.
        if (BaseFinal.MediaFragmentRequest) {
            LoadDevice(10);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping makes doInBackground return before its next file; files already handled stay
        // deleted, and onPostExecute still runs because the task ends normally.
        if (deleteTask != null) {
            deleteTask.Stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("MediaFragment onDestroy");
    }

    /**
     * Loads the current page for isLocal 2 and replaces the grid through message 11; localPage and
     * isLocal are read when the thread runs, not when it starts.
     */
    private void LoadIWT() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<FileBean> list = SqliteMediaOperation.getInstence(parentActivity).SelectLocal(localPage, isLocal);
                LogUtils.e("LoadIWT = " + list.size());
                handler.obtainMessage(11, list).sendToTarget();
            }
        }).start();
    }

    /**
     * Same query and message as LoadIWT; the device kind is carried only by isLocal, which the
     * caller sets first.
     */
    private void LoadDCAM() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<FileBean> list = SqliteMediaOperation.getInstence(parentActivity).SelectLocal(localPage, isLocal);
                LogUtils.e("LoadDCAM = " + list.size());
                handler.obtainMessage(11, list).sendToTarget();
            }
        }).start();
    }

    private void initView(View view) {
        bottom_local = (LinearLayout) view.findViewById(R.id.bottom_local);
        selectAll_local = (TextView) view.findViewById(R.id.selectAll_local);
        delete_local = (TextView) view.findViewById(R.id.delete_local);
        cancel_local = (TextView) view.findViewById(R.id.cancel_local);
        noFiles_tv = (TextView) view.findViewById(R.id.noFiles_tv);
        share_tv = (TextView) view.findViewById(R.id.share_tv);

        selectAll_local.setOnClickListener(this);
        delete_local.setOnClickListener(this);
        cancel_local.setOnClickListener(this);
        share_tv.setOnClickListener(this);

        // Two columns; this fragment serves as both the refresh listener and the load-more
        // listener.
        gridLayoutManager = new GridLayoutManager(parentActivity, 2);
        refresh_view = (SuperRefreshRecyclerView) view.findViewById(R.id.refresh_view);
        refresh_view.init(gridLayoutManager, this, this);
        refresh_view.setRefreshEnabled(true);
        refresh_view.setLoadingMoreEnable(true);

    }

    /**
     * Leaves edit mode: clears every selection flag, hides the bottom bar and tells the host. It
     * uses localRefreshAdapter, so the adapter must already exist.
     */
    private void cancelBottom() {
        isEdit = false;
        isSelectAll = false;
        for (int i = 0; i < list_bean.size(); i++) {
            list_bean.get(i).setSelect(false);
        }
        bottom_local.setVisibility(View.GONE);
        localRefreshAdapter.setEdit(isEdit);
        localRefreshAdapter.notifyDataSetChanged();
        mListener.onEdit(isEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_local:
                cancelBottom();
                break;
            case R.id.delete_local:
                // Collects the selected beans in grid order; an empty selection just leaves edit
                // mode.
                ArrayList<FileBean> arrayList = new ArrayList<>();
                for (int i = 0; i < list_bean.size(); i++) {
                    if (list_bean.get(i).isSelect()) {
                        arrayList.add(list_bean.get(i));
                    }
                }
                if (arrayList.size() == 0) {
                    cancelBottom();
                    break;
                }
                FileBean[] fileBeans = new FileBean[arrayList.size()];
                deleteTask = new DeleteTask();
                // Deletion runs on the AsyncTask, and the grid is reloaded from its onPostExecute,
                // not here.
                deleteTask.execute(arrayList.toArray(fileBeans));
                //删除后将全选的状态恢复为未选
                if (isSelectAll) {
                    isSelectAll = false;
                    selectAll_local.setText(R.string.all);
                }
                break;
            case R.id.selectAll_local:
                // Flips every row at once and swaps the button label between the all and none
                // strings.
                if (isSelectAll) {
                    isSelectAll = false;
                    selectAll_local.setText(R.string.all);
                    for (int i = 0; i < list_bean.size(); i++) {
                        list_bean.get(i).setSelect(false);
                    }
                } else {
                    isSelectAll = true;
                    selectAll_local.setText(R.string.noall);
                    for (int i = 0; i < list_bean.size(); i++) {
                        list_bean.get(i).setSelect(true);
                    }
                }
                localRefreshAdapter.notifyDataSetChanged();
                break;
            case R.id.share_tv:
                // URIs are built before cancelBottom below, because that call clears the selection
                // flags they are read from.
                if (uris == null) {
                    uris = new ArrayList<>();
                } else {
                    uris.clear();
                }
                // Only names ending in .jpg are shared, using their cache path; with select-all
                // every row counts, selected or not.
                if (isSelectAll) {
                    for (int i = 0; i < list_bean.size(); i++) {
                        if (list_bean.get(i).getFileName().endsWith(".jpg")) {
                            Uri uri = ShareUtil.getUri(parentActivity, list_bean.get(i).getCachePath());
                            uris.add(uri);
                        }
                    }
                } else {
                    for (int i = 0; i < list_bean.size(); i++) {
                        if (list_bean.get(i).isSelect() && list_bean.get(i).getFileName().endsWith(".jpg")) {
                            Uri uri = ShareUtil.getUri(parentActivity, list_bean.get(i).getCachePath());
                            uris.add(uri);
                        }
                    }
                }
                // With no shareable image, the share settings screen is opened, and its result
                // goes to MainActivity under the MediaFragment request code.
                if (uris.size() == 0) {
                    Intent intent = new Intent(getActivity(), ShareSettingActivity.class);
                    intent.putExtra("flag", "main");
                    parentActivity.startActivityForResult(intent, BaseFinal.MediaFragment);
                }
                cancelBottom();
                // While a Wi-Fi device connection is active, the share is refused with a dialog,
                // after edit mode has already been left.
                if (ServiceStatic.isWifiDeviceConnect) {
                    MyMethod.ShowDialog(getActivity(), R.string.net_show);
                    return;
                }
                if (uris == null || uris.size() == 0) {
                    MyMethod.ShowDialog(getActivity(), R.string.no_share);
                    return;
                }
                // Reached only with at least one URI and no Wi-Fi device connection.
                getShareList();

                break;
        }
    }

    /**
     * The package query runs on the main thread. A worker then loads saved share targets with
     * SelectAll(1) and gives each one the icon of the first app whose label equals its name; a
     * target with no matching label keeps its old icon. A null result opens the share settings
     * screen instead of the dialog.
     */
    private void getShareList() {
        pm = parentActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        list = pm.queryIntentActivities(intent, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                shareList = SqliteShareOperate.getInstence(parentActivity).SelectAll(1);
                if (shareList == null) {
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyMethod.toActivity(parentActivity, ShareSettingActivity.class);
                        }
                    });
                } else {
                    for (int i = 0; i < shareList.size(); i++) {
                        for (int j = 0; j < list.size(); j++) {
                            if (shareList.get(i).getName().equals(list.get(j).loadLabel(pm).toString())) {
                                shareList.get(i).setIcon(list.get(j).loadIcon(pm));
                                break;
                            }
                        }
                    }
                    // The dialog needs the main thread, so the worker hands off through message
                    // 31.
                    handler.sendEmptyMessage(31);
                }
            }
        }).start();
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 10, 11 and 1 carry the rows that replace list_bean, 2 the rows appended to it: the
            // shown list changes only here on the main thread, together with its notify.
            if (msg.what == 10) {
                list_bean.clear();
                list_bean.addAll((List<FileBean>) msg.obj);
                refresh_view.setRefreshing(false);
                // Only message 10 creates the adapter and registers this fragment for item clicks;
                // messages 1, 2 and 11 expect it to exist already.
                localRefreshAdapter = new LocalRefreshAdapter(list_bean, parentActivity);
                refresh_view.setAdapter(localRefreshAdapter);
                localRefreshAdapter.setOnItemClickListener(MediaFragment.this);
                localRefreshAdapter.setOnItemLongClickListener(MediaFragment.this);
                refresh_view.showData();
                LogUtils.e("setAdapter complete");
            } else if (msg.what == 11) {
                list_bean.clear();
                list_bean.addAll((List<FileBean>) msg.obj);
                localRefreshAdapter.notifyDataSetChanged();
                refresh_view.setRefreshing(false);
            } else if (msg.what == 1) {
                list_bean.clear();
                list_bean.addAll((List<FileBean>) msg.obj);
                localRefreshAdapter.notifyDataSetChanged();
                refresh_view.setRefreshing(false);
            } else if (msg.what == 2) {
                list_bean.addAll((List<FileBean>) msg.obj);
                localRefreshAdapter.notifyDataSetChanged();
                refresh_view.setLoadingMore(false);
            } else if (msg.what == 31) {
                // Uses the shareList and uris fields set by getShareList and by the share click.
                MyMethod.ShowShareDialog2(parentActivity, shareList, uris);
            }
        }
    };

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1; in device mode the spinner just stops, because the
        // device list reloads only through LoadDevice.
        localPage = 1;
        if (isLocal == 0) {
            refresh_view.setRefreshing(false);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.obtainMessage(1, SqliteMediaOperation.getInstence(parentActivity).SelectLocal(localPage, isLocal)).sendToTarget();
                }
            }).start();
        }

    }

    @Override
    public void onLoadMore() {
        if (isLocal == 0) {
            refresh_view.setLoadingMore(false);
        } else {
            // The page moves forward before the query; an empty page posts nothing to the handler
            // and only stops the load-more indicator.
            localPage++;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<FileBean> list = SqliteMediaOperation.getInstence(parentActivity).SelectLocal(localPage, isLocal);
                    if (list != null && list.size() != 0) {
                        handler.obtainMessage(2, list).sendToTarget();
                    } else {
                        refresh_view.setLoadingMore(false);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        if (list_bean == null || list_bean.size() == 0) {
            LogUtils.e("beanList is null");
            return;
        }
        if (isEdit) {//在编辑状态下切换选中状态
            boolean select = list_bean.get(position).isSelect();
            if (select) {
                list_bean.get(position).setSelect(false);
            } else {
                list_bean.get(position).setSelect(true);
            }
            // Only the tapped cell is redrawn.
            localRefreshAdapter.notifyItemChanged(position);
        } else {
            String name = list_bean.get(position).getFileName();
            boolean isImage = NfsUtil.isImageFile(name);
            boolean isVideo = NfsUtil.isVideoFile(name);
            LogUtils.i("name = " + name);
            if (isImage) {
                // Builds the list of images that have a cache path and maps the tapped index into
                // it. Example: [video, image, image] with position 2 gives imagePosition 1. If the
                // tapped image has no cache path, imagePosition stays 0.
                ArrayList<FileBean> list = new ArrayList<>();
                LogUtils.i("list_bean size = " + list_bean.size());
                int imagePosition = 0;
                for (int i = 0; i < list_bean.size(); i++) {
                    if (NfsUtil.isImageFile(list_bean.get(i).getFileName()) && list_bean.get(i).getCachePath() != null) {
                        list.add(list_bean.get(i));
                        if (i == position) {
                            imagePosition = list.size() - 1;
                        }
                    }
                }
                LogUtils.i("list size = " + list.size());
                FileBeanAll fileBeanAll = new FileBeanAll();
                fileBeanAll.setBeanList(list);
                fileBeanAll.setFlag(2);
                Gson gson = new Gson();
                String json = gson.toJson(fileBeanAll);
                Intent intent = new Intent(parentActivity, BigImageActivity.class);
                intent.putExtra("json", json);
                intent.putExtra("position", imagePosition);
                parentActivity.startActivityForResult(intent, BaseFinal.MediaFragment);
            } else if (isVideo) {
                Gson gson = new Gson();
                // A video opens on its own: only the tapped bean is serialized, with none of its
                // neighbours.
                String json = gson.toJson(list_bean.get(position));
                Intent intent = new Intent(parentActivity, VideoActivity.class);
                intent.putExtra("json", json);
                parentActivity.startActivityForResult(intent, BaseFinal.MediaFragment);
            } else {
                // A row that is neither image nor video is a device entry. Only the two fixed
                // names switch mode and load media; any other name only resets the page.
                localPage = 1;
                if (name.equals("IWT-AGS58")) {
                    isLocal = 2;
                    LoadIWT();
                    mListener.onLocal(isLocal);
                } else if (name.equals("DCAM-H")) {
                    isLocal = 1;
                    LoadDCAM();
                    mListener.onLocal(isLocal);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position, long id) {
        LogUtils.i("localRefreshAdapter onItemLongClick " + position);
        // Edit mode exists only for media; in device mode the long press changes nothing.
        if (isLocal != 0) {
            isEdit = true;
            localRefreshAdapter.setEdit(isEdit);
            localRefreshAdapter.notifyDataSetChanged();
            bottom_local.setVisibility(View.VISIBLE);
            mListener.onEdit(isEdit);
        }
        return false;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onEdit(boolean isEdit);

        void onLocal(int isLocal);
    }

    class DeleteTask extends AsyncTask<FileBean, String, Void> {
        /**
         * Set from onStop and read before each file, so the file in progress still finishes.
         */
        private boolean isStop;

        public void Stop() {
            isStop = true;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reloads page 1 of the current media set so the deleted rows disappear from the grid.
            onRefresh();
            bottom_local.setVisibility(View.GONE);
            //删除完成后，恢复不可编辑状态
            isEdit = false;
            localRefreshAdapter.setEdit(isEdit);
            // The fragment may have been detached (tab switched) while the task ran.
            if (mListener != null) {
                mListener.onEdit(isEdit);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(FileBean... params) {
            // An empty array deletes nothing, but onPostExecute still refreshes and leaves edit
            // mode.
            if (params == null || params.length == 0) {
                return null;
            }
            int length = params.length;
            LogUtils.e("length = " + length);
            for (int i = 0; i < length; i++) {
                LogUtils.e("getNfsPath = " + params[i].getNfsPath());
                if (isStop) {
                    return null;
                }
                String filename = params[i].getFileName();
                // Depending on the two stored flags, the file and its row are deleted, or the row
                // is kept with its local mark set to 0.
                int[] flags = SqliteMediaOperation.getInstence(parentActivity).getFlags(filename);
                if (flags[1] == 0 || flags[0] == 10 || flags[0] == 2) {
                    String filePath = SqliteMediaOperation.getInstence(parentActivity).getFilePath(filename);
                    // Rows with no stored path are skipped entirely: the row stays and no progress
                    // is published.
                    if (filePath == null || filePath.length() == 0) {
                        continue;
                    }
                    File file = new File(filePath);
                    if (file != null) {
                        file.delete();
                    }
                    SqliteMediaOperation.getInstence(parentActivity).DeleteItem(filename);
                } else {
                    SqliteMediaOperation.getInstence(parentActivity).UpdataItemLocal(0, filename);
                }
                // onProgressUpdate only calls super, so these messages have no visible effect.
                publishProgress(params[i].getFileName() + "----" + "success");
            }
            return null;
        }
    }
}
