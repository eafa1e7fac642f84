/*
 * Lists the files on a Wi-Fi camera in a two-column grid with pull-to-refresh and load-more, and
 * lets the user select, download or delete them through a bound WifiService. onResume checks the
 * device connection and, on Android M and later, the storage permission; getVersion(MAIN) then
 * binds, and onServiceConnected registers the callbacks and asks for a list. The service replies
 * through the three callback fields: refreshList and moreList fill beanList and request
 * thumbnails, and singleItem either updates a cell or queues a video for frame capture by the
 * hidden MyVideoView, one file at a time. The visible window, first to first + 5, limits which
 * cells get redrawn, and the single toastTv carries all progress text.
 */
package com.ixberel.sportcamera;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixberel.base.BaseActivity;
import com.ixberel.base.BaseFinal;
import com.ixberel.base.BaseStatic;
import com.ixberel.base.ServiceStatic;
import com.ixberel.bean.FileBean;
import com.ixberel.bean.FileBeanAll;
import com.ixberel.costomview.BaseTitle;
import com.ixberel.myijkplayer.activities.VideoActivity;
import com.ixberel.myijkplayer.widget.media.MyVideoView;
import com.ixberel.sportcamera.adapter.NfsRefreshAdapter;
import com.ixberel.sportcamera.finals.SportStatic;
import com.ixberel.sportcamera.service.WifiService;
import com.ixberel.sportcamera.service.WifiServiceCallback4;
import com.ixberel.sportcamera.service.WifiServiceCallback6;
import com.ixberel.sportcamera.service.WifiServiceCallback7;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.swipe.BaseRecyclerAdapter;
import com.ixberel.swipe.OnLoadMoreListener;
import com.ixberel.swipe.OnRefreshListener;
import com.ixberel.swipe.SuperRefreshRecyclerView;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.MyMethod;
import com.ixberel.utils.NfsUtil;
import com.ixberel.utils.PermissionCall;
import com.ixberel.utils.PermissionRegister;
import com.google.gson.Gson;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Of the PermissionCall methods, only getVersion acts; ScanWifi, startUsbPreview, startPreview and
 * Cancel are left empty here.
 */
public class NfsActivity2 extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener, PermissionCall {

    private final String TAG = "NfsActivity2";
    private Context context;
    private BaseTitle nfsTitle;
    private ProgressBar progressBar;
    private TextView noFilesTv, toastTv;
    private SuperRefreshRecyclerView refreshView;
    private NfsRefreshAdapter nfsRefreshAdapter;
    private WifiConn wifiConn;
    /**
     * Backing list shared with NfsRefreshAdapter. It stays null until the first non-empty
     * refreshList, and is then refilled in place so the adapter keeps the same reference. Each
     * bean's position field is set to its index in this list.
     */
    private ArrayList<FileBean> beanList;
    /**
     * Queue of video beans that still lack a thumbnail or duration; singleItem appends to the tail
     * and videoThumb takes from the head. Vector makes each add and remove synchronized.
     */
    private Vector<FileBean> videoNfs;
    private WifiService wifiService;
    private GridLayoutManager manager;
    /**
     * isEdit is true while the grid is in selection mode with the bottom bar shown; isSelectAll
     * tracks which way the select-all button toggles next.
     */
    private boolean isEdit, isSelectAll;
    private LinearLayout bottomLocal;
    private TextView selectAllLocal, downloadTv, deleteLocal, cancelLocal;
    private Intent wifiIntent;
    private MyVideoView thumb;
    /**
     * isImageLoadFinish is set by singleLoadFinish and decides what the toast shows once the video
     * queue is empty. isLoadingThumb is true while a capture chain runs, so new videos are only
     * queued instead of starting a second chain.
     */
    private boolean isImageLoadFinish, isLoadingThumb;
    /**
     * File names kept only for the loading text in toastTv.
     */
    private String imageLoadName, videoLoadName;
    /**
     * Index of the first visible grid item, updated only when scrolling stops. Six positions from
     * here, three rows of two, count as visible for redraws.
     */
    private int first;
    /**
     * True between onResume and onPause; most UI updates and the capture chain check it.
     */
    private boolean isResume;
    private PermissionRegister permissionRegister;
    /**
     * Scratch string for toast text, reused by several callbacks.
     */
    String text;

    /**
     * Handles only what == 100, sent by a finished video capture with the position in arg1. The
     * cell is redrawn only if it is still visible and in range. For example, with first = 4, arg1
     * = 7 is redrawn when the list holds more than 7 items, while arg1 = 10 is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100 && isResume) {
                toastTv.setVisibility(View.GONE);
                if (msg.arg1 >= first && msg.arg1 < first + 6) {
                    if (msg.arg1 < beanList.size()) {
                        nfsRefreshAdapter.notifyItemChanged(msg.arg1);
                    }
                }
            }
        }
    };

    /**
     * Back first leaves selection mode, and only a second Back finishes the activity. Other keys
     * go to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isEdit) {
                cancelBottom();
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Hides the bottom bar and leaves selection mode. The select flags on the beans are left
     * unchanged; only isSelectAll is reset.
     */
    private void cancelBottom() {
        bottomLocal.setVisibility(View.GONE);
        isSelectAll = false;
        isEdit = false;
        nfsRefreshAdapter.setEdit(isEdit);
        nfsRefreshAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches by view identity. toastTv gets this listener only once a download starts showing
     * progress.
     */
    @Override
    public void onClick(View v) {
        int i;
        if (v == cancelLocal) {
            if (isResume) {
                cancelBottom();
            }
        } else if (v == deleteLocal) {
            //delete
            ArrayList<FileBean> list = new ArrayList<>();
            // Collects the beans flagged as selected; nothing is sent if none are.
            for (int j = 0; j < beanList.size(); j++) {
                if (beanList.get(j).isSelect()) {
                    list.add(beanList.get(j));
                }
            }
            if (list.size() != 0) {
                LogUtils.i("delete size = " + list.size());
                FileBean[] fileBeans = list.toArray(new FileBean[list.size()]);
                LogUtils.i("delete fileBeans = " + fileBeans[0].getFileName());
                // A running download is stopped before the delete request goes to the service.
                if (SportStatic.isDownloading) {
                    wifiService.stopNfsDownload();
                }
                //删除回调
                wifiService.setWifiServiceCallback7(wifiServiceCallback7);
                // Progress and the end of deletion arrive through wifiServiceCallback7, whose
                // finishAll reloads the list.
                wifiService.deleteNfsList(fileBeans);
            }
        } else if (v == selectAllLocal) {
            // Toggles every bean's select flag and swaps the button label between the all and
            // noall strings.
            if (isSelectAll) {
                for (i = 0; i < beanList.size(); i++) {
                    beanList.get(i).setSelect(false);
                }
                selectAllLocal.setText(R.string.all);
                isSelectAll = false;
            } else {
                for (i = 0; i < beanList.size(); i++) {
                    beanList.get(i).setSelect(true);
                }
                isSelectAll = true;
                selectAllLocal.setText(R.string.noall);
            }
            if (isResume) {
                nfsRefreshAdapter.notifyDataSetChanged();
            }
        } else if (v == downloadTv) {
            if (isResume) {
                cancelBottom();
            }
            // isEdit is cleared even when paused, while cancelBottom runs only when resumed.
            isEdit = false;
            // The selection is read after cancelBottom. This still works because cancelBottom
            // leaves the beans' select flags set.
            ArrayList<FileBean> list = new ArrayList<>();
            for (int j = 0; j < beanList.size(); j++) {
                if (beanList.get(j).isSelect()) {
                    list.add(beanList.get(j));
                }
            }
            if (list.size() != 0) {
                LogUtils.e("download list size = " + list.size());
                FileBean[] fileBeans = list.toArray(new FileBean[list.size()]);
                wifiService.downloadNfsList(fileBeans);
            }
        } else if (v == toastTv) {
            // Tapping the progress toast during a download asks whether to cancel. The negative
            // button, labelled delete, calls stopAnddeleteDownload; the positive button only
            // closes the dialog.
            new AlertDialog.Builder(context, R.style.loading_dialog).setMessage(R.string.download_cancel).setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    wifiService.stopAnddeleteDownload();
                }
            }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).create().show();
        }
    }

    @Override
    public void onRefresh() {
        wifiService.stopNfsSingle();
        if (videoNfs != null) {
            videoNfs.clear();
        }
        LogUtils.e(TAG + "---" + SportStatic.isGetFiles);
        if (SportStatic.isGetFiles) {//说明数据全部同步完成
            wifiService.NfsRefresh(1);
        } else {//说明数据正在同步
            // While the device is still syncing, the refresh is refused: the spinner stops and a
            // short toast is hidden after 800 ms.
            refreshView.setRefreshing(false);
            toastTv.setText(R.string.device_syn);
            toastTv.setVisibility(View.VISIBLE);
            handler.postDelayed(new ToastHide(), 800);
        }
    }

    @Override
    public void onLoadMore() {
        if (SportStatic.isGetFiles) {
            wifiService.NfsLoadMore(1);
        } else {
            refreshView.setLoadingMore(false);
            toastTv.setText(R.string.device_syn);
            toastTv.setVisibility(View.VISIBLE);
            handler.postDelayed(new ToastHide(), 800);
        }
    }

    @Override
    public void ScanWifi() {

    }

    @Override
    public void startUsbPreview() {

    }

    @Override
    public void startPreview() {

    }

    /**
     * Only the MAIN flag leads to binding. It is reached from onResume below Android M, or from
     * onRequestPermissionsResult after the storage permission is granted.
     */
    @Override
    public void getVersion(VerFlag flag) {
        if (flag == VerFlag.MAIN) {
            connectService();
        }
    }

    @Override
    public void Cancel() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfs2);

        context = this;
        permissionRegister = new PermissionRegister(this);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.i("NfsActivity2 onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Marks that the screen came back from being stopped; onDestroy clears the flag.
        SportStatic.isNfsRestart = true;
        LogUtils.i("NfsActivity2 onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // When the device is not connected the screen closes at once. timeout clears this flag, so
        // the next resume after a timeout finishes the activity.
        if (ServiceStatic.isWifiDeviceConnect) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionRegister.CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        R.string.sdcard_msg, 1, this);
            } else {
                getVersion(VerFlag.MAIN);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        // Pausing drops pending thumbnails, ends the capture chain, frees the player and unbinds.
        // onResume binds again, so the service connection lasts only while the screen is resumed,
        // and the refresh that follows starts a new chain.
        if (videoNfs != null) {
            videoNfs.clear();
        }
        isLoadingThumb = false;
        // Removes a videoThumb step already posted, so the chain cannot continue while paused.
        handler.removeCallbacks(videoThumb);
        // Frees the capture player, which is set up again for each video.
        thumb.release(true);
        disconnectService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i("NfsActivity2 onStop");
    }

    @Override
    protected void onDestroy() {
        SportStatic.isNfsRestart = false;
        super.onDestroy();
    }

    private void connectService() {
        // A fresh WifiConn is made for each bind; BIND_AUTO_CREATE creates the service if it is
        // not running.
        wifiIntent = new Intent(context, WifiService.class);
        wifiConn = new WifiConn();
        bindService(wifiIntent, wifiConn, Context.BIND_AUTO_CREATE);
    }

    private void disconnectService() {
        // Stops list fetching, thumbnail loading and deletion on the service before unbinding. The
        // wifiService reference itself is kept.
        if (wifiService != null) {
            wifiService.stopGetList();
            wifiService.stopNfsSingle();
            wifiService.stopNfsDelete();
        }
        if (wifiConn != null) {
            // wifiConn is nulled after unbinding, so a second call does not unbind again.
            unbindService(wifiConn);
            wifiConn = null;
        }
    }

    /**
     * Receives the bound WifiService and starts the first list request. onServiceDisconnected does
     * nothing.
     */
    private class WifiConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            wifiService = ((WifiService.WifiBinder) iBinder).getService();
            // The list and thumbnail callbacks and the download callbacks are registered before
            // any request, so the first replies have a listener. The delete callback is set only
            // when a delete starts.
            wifiService.setWifiServiceCallback4(wifiServiceCallback4);
            //下载回调
            wifiService.setWifiServiceCallback6(wifiServiceCallback6);
            if (ServiceStatic.isWifiDeviceConnect) {
                // After a finished sync the list is refreshed in mode 1 directly. Otherwise a mode
                // 2 refresh is made and getNfsList starts the full sync, whose fileListFinish
                // later asks for mode 1.
                if (SportStatic.isGetFiles) {
                    wifiService.NfsRefresh(1);
                } else {
                    wifiService.NfsRefresh(2);
                    wifiService.getNfsList();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    /**
     * Receives list, sync and thumbnail events. Some methods switch to the UI thread with
     * runOnUiThread, and the ones that touch views guard them with isResume.
     */
    private WifiServiceCallback4 wifiServiceCallback4 = new WifiServiceCallback4() {
        @Override
        public void firstList(FileBean fileBean) {
            if (isResume) {
                noFilesTv.setVisibility(View.GONE);
                toastTv.setText(fileBean.getFileName() + getResources().getString(R.string.data_syn));
                toastTv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void connectFail() {
            if (isResume) {
                toastTv.setVisibility(View.GONE);
            }
        }

        @Override
        public void emptyList() {
            // Unlike the other methods, this one changes the view without checking isResume.
            noFilesTv.setVisibility(View.VISIBLE);
        }

        @Override
        public void fileListFinish(ArrayList<FileBean> fileBeans) {
            if (isResume) {
                noFilesTv.setVisibility(View.GONE);
                toastTv.setText(R.string.data_syn_finish);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toastTv.setVisibility(View.GONE);
                    }
                }, 1000);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wifiService.NfsRefresh(1);
                }
            }, 1000);
        }

        @Override
        public void refreshList(final ArrayList<FileBean> fileBeans) {
            LogUtils.e("NfsActivity2---refreshList---" + fileBeans.size());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshView.setRefreshing(false);
                }
            });
            if (fileBeans != null && fileBeans.size() != 0) {
                for (int i = 0; i < fileBeans.size(); i++) {
                    fileBeans.get(i).setPosition(i);
                    LogUtils.e(TAG + "---refreshList---" + fileBeans.get(i).getFileName() + "----" + fileBeans.get(i).getPosition());
                }
                // The first non-empty result creates the list and the adapter. Later refreshes
                // clear and refill this same list instance on the UI thread instead of replacing
                // it, and only reset edit mode.
                if (beanList == null) {
                    beanList = new ArrayList<>();
                    beanList.addAll(fileBeans);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isResume) {
                                initAdapter();
                                // Thumbnails are requested only once the full sync has finished.
                                if (SportStatic.isGetFiles) {
                                    wifiService.loadNfsSingle(beanList);
                                    wifiService.cleanCache();
                                }
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No separate notify is needed here, because cancelBottom calls
                            // notifyDataSetChanged when resumed.
                            beanList.clear();
                            beanList.addAll(fileBeans);
                            if (isResume) {
                                cancelBottom();
                            }
                            if (SportStatic.isGetFiles) {
                                wifiService.loadNfsSingle(beanList);
                                wifiService.cleanCache();
                            }
                        }
                    });
                }
            } else if (beanList != null) {
                // Nothing left on the device: the grid empties.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        beanList.clear();
                        nfsRefreshAdapter.notifyDataSetChanged();
                        noFilesTv.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        public void moreList(final ArrayList<FileBean> fileBeans) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshView.setLoadingMore(false);
                }
            });
            if (beanList != null && fileBeans != null && fileBeans.size() != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int size = beanList.size();
                        for (int i = 0; i < fileBeans.size(); i++) {
                            fileBeans.get(i).setPosition(size + i);
                        }
                        beanList.addAll(fileBeans);
                        wifiService.loadNfsSingle(fileBeans);
                        if (isResume) {
                            nfsRefreshAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        @Override
        public void singleImageStart(final FileBean fileBean) {
            isImageLoadFinish = false;
            if (isResume) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageLoadName = fileBean.getFileName();
                        text = getResources().getString(R.string.loading2) + imageLoadName;
                        toastTv.setText(text);
                        toastTv.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        public void singleItem(final FileBean fileBean, final int position) {
            LogUtils.e(TAG + "----" + fileBean.getFileName() + "---" + position);
            if (NfsUtil.isVideoFile(fileBean.getFileName()) && (fileBean.getThumbPath() == null || fileBean.getThumbPath().length() == 0 || fileBean.getTime() == null)) {
                videoNfs.add(fileBean);
                if (!isLoadingThumb && isResume) {
                    LogUtils.e(TAG + "--loading--" + fileBean.getFileName());
                    LoadVideoThumb();
                }
            } else {
                LogUtils.e(TAG + "--refresh--" + fileBean.getFileName() + "---" + position);
                // For position 0, the update is posted to run 1000 ms later, and the visibility
                // check uses the value of first at that moment.
                if (position == 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (position >= first && position < first + 6) {
                                beanList.get(position).setCachePath(fileBean.getCachePath());
                                beanList.get(position).setThumbPath(fileBean.getThumbPath());
                                if (isResume) {
                                    nfsRefreshAdapter.notifyItemChanged(position);
                                }
                            }
                        }
                    }, 1000);
                } else {
                    // Paths are copied only for the visible window; beans outside first to first +
                    // 5 are not updated by this call.
                    if (position >= first && position < first + 6) {
                        if (position < beanList.size()) {
                            beanList.get(position).setCachePath(fileBean.getCachePath());
                            beanList.get(position).setThumbPath(fileBean.getThumbPath());
                            if (isResume) {
                                nfsRefreshAdapter.notifyItemChanged(position);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void singleLoadFinish() {
            isImageLoadFinish = true;
            if (isResume) {
                if (!isLoadingThumb) {
                    toastTv.setVisibility(View.GONE);
                } else {
                    text = getResources().getString(R.string.loading2) + videoLoadName;
                    toastTv.setText(text);
                }
            }
        }

        @Override
        public void timeout() {
            if (isResume) {
                MyMethod.ShowDiaLogFinish(NfsActivity2.this, R.string.connect_timeout);
            }
            wifiService.stopNfsDownload();
            SportStatic.isLoginPre = false;
            ServiceStatic.isWifiDeviceConnect = false;
        }
    };

    /**
     * Download progress callbacks, shown in toastTv with a close icon that opens the cancel
     * dialog.
     */
    private WifiServiceCallback6 wifiServiceCallback6 = new WifiServiceCallback6() {
        @Override
        public void indexFail() {
            if (isResume) {
                toastTv.setText(getResources().getString(R.string.download_fail));
                toastTv.setVisibility(View.VISIBLE);
                handler.postDelayed(new ToastHide(), 800);
            }
        }

        @Override
        public void finishAll() {
            if (isResume) {
                toastTv.setVisibility(View.GONE);
            }
        }

        @Override
        public void itemStart(final String fileName, String num) {
            if (isResume) {
                text = getResources().getString(R.string.downloadStart) + " " + fileName;
                toastTv.setText(text);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_close_black_24dp);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                toastTv.setCompoundDrawables(null, null, drawable, null);
                toastTv.setCompoundDrawablePadding(10);
                toastTv.setVisibility(View.VISIBLE);
                toastTv.setOnClickListener(NfsActivity2.this);
            }
        }

        @Override
        public void itemComplete(final String fileName, final String num, final int size) {
            if (isResume) {
                if (fileName.endsWith(".mp4")) {
                    if(SportStatic.countSize != 0) {
                        text = getResources().getString(R.string.downloadComplete) + " " + fileName + "(" + num + " " + size * 100L / SportStatic.countSize + "%)";
                    } else {
                        text = getResources().getString(R.string.downloadComplete) + " " + fileName;
                    }
                    toastTv.setText(text);
                    toastTv.setVisibility(View.VISIBLE);
                } else if (fileName.endsWith(".jpg")) {
                    text = getResources().getString(R.string.downloadComplete) + " " + fileName;
                    toastTv.setText(text);
                    toastTv.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void itemFail(String fileName) {

        }

        @Override
        public void countSize(int countSize) {
            SportStatic.countSize = countSize;
        }

        @Override
        public void itemVideoSize(final String fileName, final String num, final int size) {
            if (isResume) {
                if (toastTv.getVisibility() == View.GONE) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_close_black_24dp);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    toastTv.setCompoundDrawables(null, null, drawable, null);
                    toastTv.setCompoundDrawablePadding(10);
                    toastTv.setVisibility(View.VISIBLE);
                    toastTv.setOnClickListener(NfsActivity2.this);
                }
                if(SportStatic.countSize != 0) {
                    text = getResources().getString(R.string.downloadStart) + " " + fileName + "(" + num + " " + size * 100L / SportStatic.countSize + "%)";
                    toastTv.setText(text);
                }
            }
        }

        @Override
        public void reDownload(final String fileName, final File file) {
            LogUtils.i("reDownload fileName = " + fileName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context, R.style.loading_dialog)
                            .setMessage(R.string.redownload)
                            .setNegativeButton(R.string.jixu, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FileBean fileBean = SqliteMediaOperation.getInstence(context).SelectSingle(fileName);
                                    if (fileBean != null) {
                                        fileBean.setSelect(true);
                                        wifiService.downloadNfsList(fileBean);
                                    }
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (file != null) {
                                file.delete();
                            }
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            });
        }
    };

    /**
     * Delete callbacks; indexFail and itemFail do nothing.
     */
    private WifiServiceCallback7 wifiServiceCallback7 = new WifiServiceCallback7() {
        @Override
        public void indexFail() {

        }

        @Override
        public void itemComplete(final String fileName) {
            toastTv.setText(fileName + getResources().getString(R.string.delete_item));
            toastTv.setVisibility(View.VISIBLE);
        }

        @Override
        public void itemFail(String fileName) {

        }

        @Override
        public void finishAll() {
            if (isResume) {
                bottomLocal.setVisibility(View.GONE);
                isEdit = false;
                nfsRefreshAdapter.setEdit(isEdit);
                toastTv.setText(R.string.delete_finish);
                handler.postDelayed(new ToastHide(), 1000);
                onRefresh();
            }
        }
    };

    /**
     * Clears the text as well as hiding the view, so a later plain show does not bring back old
     * text.
     */
    private class ToastHide implements Runnable {
        @Override
        public void run() {
            if (isResume) {
                toastTv.setText("");
                toastTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The flag is set before the first step is posted, so further singleItem calls only add to the
     * queue.
     */
    private void LoadVideoThumb() {
        isLoadingThumb = true;
        handler.post(videoThumb);
    }

    /**
     * One step of the capture chain. An empty queue ends the chain: the toast hides if images have
     * finished, otherwise it shows the image being loaded. Otherwise the head bean is captured,
     * and the next step is posted from its completion or failure.
     */
    private Runnable videoThumb = new Runnable() {
        @Override
        public void run() {
            LogUtils.i("remove size = " + videoNfs.size());
            if (videoNfs.size() == 0) {
                if (isResume) {
                    if (isImageLoadFinish) {
                        toastTv.setVisibility(View.GONE);
                    } else {
                        text = getResources().getString(R.string.loading2) + imageLoadName;
                        toastTv.setText(text);
                    }
                }
                isLoadingThumb = false;
            } else {
                FileBean fileBean = videoNfs.remove(0);
                getVideoThumb(fileBean);
            }
        }
    };

    private void getVideoThumb(final FileBean fileBean) {
        isLoadingThumb = true;
        // Plays the file straight from the device over NFS, using the service IP and the bean's
        // NFS path.
        String videoPath = "nfs://" + BaseStatic.DHCP_SERVICE_IP + "/sdcard?" + fileBean.getNfsPath();
        videoLoadName = fileBean.getFileName();
        // The position is captured now because the capture finishes asynchronously, possibly after
        // a refresh has renumbered the list.
        final int position = fileBean.getPosition();
        // Loads the ijkplayer native libraries once for the process before the player view is
        // used.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // When paused, no capture starts and no next step is posted; onPause resets isLoadingThumb
        // for the next chain.
        if (isResume) {
            text = getResources().getString(R.string.loading2) + videoLoadName;
            toastTv.setText(text);
            toastTv.setVisibility(View.VISIBLE);
            thumb.setCaptureComplete(new MyVideoView.CaptureComplete() {
                @Override
                public void complete(String url) {
                    // The duration and captured image are stored on the bean first, if a refresh
                    // has not put another file at its position. A redraw is requested only for the
                    // visible window, and other cells pick up the data when they are bound.
                    if (position < beanList.size() && beanList.get(position).getFileName().equals(fileBean.getFileName())) {
                        beanList.get(position).setTime(paserTime(thumb.getDuration()));
                        beanList.get(position).setThumbPath(url);
                    }
                    // The redraw goes through handler message 100, which checks isResume and the
                    // list size again when it is handled.
                    if (position >= first && position < first + 6) {
                        Message message = new Message();
                        message.what = 100;
                        message.arg1 = position;
                        handler.sendMessage(message);
                    }
                    // The player is released before the next step, posted 300 ms later, opens
                    // another file.
                    thumb.release(true);
                    if (isResume) {
                        handler.postDelayed(videoThumb, 300);
                    }
                }

                @Override
                public void fail() {
                    if (isResume && handler != null) {
                        LogUtils.i("NfsActivity2 fail thumb");
                        handler.postDelayed(videoThumb, 300);
                    }
                }
            });
            thumb.setVideoPath(videoPath);
            thumb.start(1);
        }
    }

    /**
     * Formats a millisecond duration as minutes and seconds. For example, 75,000 ms gives "01:15".
     * The hour part is not shown. The time is read in UTC, so a zone's half-hour offset does not
     * add to the minutes.
     */
    public String paserTime(long time) {
        DateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatter.format(calendar.getTime());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    getVersion(VerFlag.MAIN);
                }
            }
        }
    }

    private void initView() {
        thumb = (MyVideoView) findViewById(R.id.thumb);
        // A player error hides the loading toast; completion needs no action.
        thumb.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {

            }

            @Override
            public void onError() {
                toastTv.setVisibility(View.GONE);
            }
        });
        nfsTitle = (BaseTitle) findViewById(R.id.nfs_title);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        noFilesTv = (TextView) findViewById(R.id.noFiles_tv);
        refreshView = (SuperRefreshRecyclerView) findViewById(R.id.refresh_view);
        toastTv = (TextView) findViewById(R.id.toast_tv);
        bottomLocal = (LinearLayout) findViewById(R.id.bottom_local);
        selectAllLocal = (TextView) findViewById(R.id.selectAll_local);
        downloadTv = (TextView) findViewById(R.id.download_tv);
        deleteLocal = (TextView) findViewById(R.id.delete_local);
        cancelLocal = (TextView) findViewById(R.id.cancel_local);
        // The queue exists before any service callback can add to it.
        videoNfs = new Vector<>();

        // Two columns, which with the six-item window means three visible rows.
        manager = new GridLayoutManager(context, 2);
        refreshView.init(manager, this, this);
        deleteLocal.setOnClickListener(this);
        cancelLocal.setOnClickListener(this);
        downloadTv.setOnClickListener(this);
        selectAllLocal.setOnClickListener(this);

        refreshView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // first is sampled only when scrolling goes idle, so during a fling it still
                // points at the old window.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    first = manager.findFirstVisibleItemPosition();
                }
            }
        });
    }

    /**
     * The adapter wraps beanList itself, so in-place changes followed by a notify show up. Refresh
     * and load-more are enabled only from here on.
     */
    private void initAdapter() {
        LogUtils.i("NfsActivity2 initAdapter");
        nfsRefreshAdapter = new NfsRefreshAdapter(beanList, context);
        refreshView.setAdapter(nfsRefreshAdapter);
        refreshView.showData();
        refreshView.setRefreshEnabled(true);
        refreshView.setLoadingMoreEnable(true);
        nfsRefreshAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // Taps are refused while the device is still syncing.
                if (!SportStatic.isGetFiles) {
                    if (isResume) {
                        toastTv.setText(R.string.device_syn);
                        toastTv.setVisibility(View.VISIBLE);
                        handler.postDelayed(new ToastHide(), 800);
                    }
                } else {
                    if (beanList != null && beanList.size() != 0 && position < beanList.size()) {
                        // In selection mode a tap flips the bean's select flag and redraws just
                        // that cell.
                        if (isEdit) {
                            //edit
                            boolean isSelected = beanList.get(position).isSelect();
                            if (isSelected) {
                                beanList.get(position).setSelect(false);
                            } else {
                                beanList.get(position).setSelect(true);
                            }
                            if (isResume) {
                                nfsRefreshAdapter.notifyItemChanged(position);
                            }
                        } else {
                            //see
                            boolean isImage = NfsUtil.isImageFile(beanList.get(position).getFileName());
                            boolean isVideo = NfsUtil.isVideoFile(beanList.get(position).getFileName());
                            if (isImage) {
                                int viewerPosition = 0;
                                // An image opens only once its cache path is set, since the viewer
                                // shows cached files.
                                if (beanList.get(position).getCachePath() != null) {
                                    ArrayList<FileBean> list = new ArrayList<>();
                                    // The viewer gets just the cached images, so viewerPosition is
                                    // re-mapped into that filtered list. For example, if cached
                                    // images sit at 1, 3 and 5 and position is 5, then
                                    // viewerPosition is 2.
                                    for (int i = 0; i < beanList.size(); i++) {
                                        if (NfsUtil.isImageFile(beanList.get(i).getFileName()) && beanList.get(i).getCachePath() != null) {
                                            list.add(beanList.get(i));
                                            if (i == position) {
                                                viewerPosition = list.size() - 1;
                                            }
                                        }
                                    }
                                    // The filtered list goes to BigImageActivity as Gson JSON in a
                                    // FileBeanAll with flag 1, together with the remapped index.
                                    FileBeanAll all = new FileBeanAll();
                                    all.setBeanList(list);
                                    all.setFlag(1);
                                    Gson gson = new Gson();
                                    String json = gson.toJson(all);
                                    Intent intent = new Intent(context, BigImageActivity.class);
                                    intent.putExtra("json", json);
                                    intent.putExtra("position", viewerPosition);
                                    startActivityForResult(intent, BaseFinal.NfsActivity);
                                }
                            } else if (isVideo) {
                                // A video is passed alone to VideoActivity as the JSON of its
                                // bean.
                                Gson gson = new Gson();
                                String json = gson.toJson(beanList.get(position));
                                LogUtils.e("NfsActivity json = " + json);
                                Intent intent = new Intent(context, VideoActivity.class);
                                intent.putExtra("json", json);
                                startActivityForResult(intent, BaseFinal.NfsActivity);
                            }
                        }
                    }
                }
            }
        });
        nfsRefreshAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position, long id) {
                // A long press enters selection mode once the sync is done, and returns false
                // either way.
                if (!SportStatic.isGetFiles) {
                    if (isResume) {
                        toastTv.setText(R.string.device_syn);
                        toastTv.setVisibility(View.VISIBLE);
                        handler.postDelayed(new ToastHide(), 800);
                    }
                    LogUtils.e("正在同步设备中");
                } else {
                    //adapter进入编辑状态
                    nfsRefreshAdapter.setEdit(true);
                    nfsRefreshAdapter.notifyDataSetChanged();
                    bottomLocal.setVisibility(View.VISIBLE);
                    isEdit = true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the shared NfsActivityRequest flag when the viewer or the player opened from here
        // returns.
        if (requestCode == BaseFinal.NfsActivity) {
            BaseFinal.NfsActivityRequest = false;
        }
    }
}
