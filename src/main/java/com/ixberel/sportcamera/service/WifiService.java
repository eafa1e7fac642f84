/*
 * Runs as a bound Android service that joins the camera's Wi-Fi network, exchanges UDP orders and
 * replies with the device, and passes results to up to seven listener interfaces. Wi-Fi broadcasts
 * reach NetState. When the SSID chosen through ConnectWifi comes up, it reads the DHCP addresses
 * and reports connectSuccess. LoginDevice then opens the shared send socket and starts a reply
 * reader that calls succeed or failed with the parsed action type. The getters and setters queue
 * orders on a four-thread pool that all use that socket, so LoginDevice must run first. Replies
 * are decoded at fixed byte offsets, saved to preferences or SQLite, and forwarded. The service
 * also streams the Nfs file list, drives downloads and deletes, and cleans local files that have
 * no database row.
 */
package com.ixberel.sportcamera.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;

import com.ixberel.base.BaseFinal;
import com.ixberel.base.BaseStatic;
import com.ixberel.base.ServiceStatic;
import com.ixberel.bean.FileBean;
import com.ixberel.bean.VersionBean;
import com.ixberel.bean.ViewPagerItem;
import com.ixberel.sportcamera.R;
import com.ixberel.sportcamera.finals.SportStatic;
import com.ixberel.sportcamera.finals.WifiFinal;
import com.ixberel.sportcamera.nfsnet.NfsManagerCall;
import com.ixberel.sportcamera.nfsnet.NfsManagerCall3;
import com.ixberel.sportcamera.nfsnet.NfsManagerCall4;
import com.ixberel.sportcamera.nfsnet.NfsManagerCall5;
import com.ixberel.sportcamera.nfsnet.NfsManagerCall6;
import com.ixberel.sportcamera.nfsnet.NfsRequestManager;
import com.ixberel.sportcamera.nfstask.NfsDeleteListTask;
import com.ixberel.sportcamera.nfstask.NfsDownLoadTask;
import com.ixberel.sportcamera.nfstask.NfsGetFiles;
import com.ixberel.sportcamera.nfstask.NfsLoadSingle;
import com.ixberel.sportcamera.runnable.HeartRunnable;
import com.ixberel.sportcamera.runnable.MsgRunnable;
import com.ixberel.sportcamera.runnable.PreviewCall;
import com.ixberel.sportcamera.runnable.PreviewRunnable;
import com.ixberel.sportcamera.runnable.ResponseCallBack;
import com.ixberel.sportcamera.runnable.SendOrder;
import com.ixberel.sportcamera.runnable.SendRunnable;
import com.ixberel.sqlite.SqliteDeviceOperate;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.sqlite.SqliteVersionOperate;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.MyMethod;
import com.ixberel.wifidevice.WifiObject;
import com.ixberel.wifidevice.WifiSacnCall;
import com.ixberel.wifidevice.bean.WifiInfoBean;
import com.ixberel.wifidevice.receive.NetStateCall;
import com.ixberel.wifidevice.receive.NetStateReceiver;

import java.io.File;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements NetStateCall so the NetStateReceiver built with this instance can report Wi-Fi state
 * here. Implements ResponseCallBack because LoginDevice hands this instance to MsgRunnable, which
 * makes succeed and failed the entry points for every device reply.
 */
public class WifiService extends Service implements NetStateCall, ResponseCallBack {

    private WifiManager wifiManager;
    private WifiObject wifiObject;                             //Wifi处理类
    private NetStateReceiver netStateReceiver;                    //网络监听
    private WifiInfoBean.DataBean wifiBean;              //把要连接的Wifi对象
    private String currentSSID;
    private WifiServiceCallback wifiServiceCallback;
    /**
     * Last Wi-Fi status NetState acted on, starting at 0. Because the value starts at 0, a first
     * broadcast of 0 does not fire the disconnect listeners. A 1 must be seen before a later 0 is
     * treated as a real drop.
     */
    private int net;
    private WifiServiceCallback2 wifiServiceCallback2;
    private WifiServiceCallback3 wifiServiceCallback3;
    private ExecutorService executorService;
    /**
     * Bound to the phone's DHCP address on a system-chosen port by getPreviewData. It is closed on
     * stop, on the STOP_RTP reply, or on a preview timeout, and it is null while no preview runs.
     */
    private DatagramSocket receiverSocket;
    /**
     * One socket carries every order, the heartbeat and the reply reader. It is created by
     * LoginDevice and can be closed by the handler on a timeout, after which LoginDevice rebuilds
     * it.
     */
    private DatagramSocket sendSocket;
    /**
     * Restarted on each successful login and cancelled by LogoutDevice or onDestroy.
     */
    private Timer heartTimer;
    /**
     * Pool size for executorService. Long-running readers and short send tasks share these four
     * threads, so extra tasks wait in the queue.
     */
    private int threadNum = 4;
    //============================
    private int currentCodeRate;
    /**
     * These current* fields, together with currentCodeRate above, cache the last value a setter
     * sent or a GET reply read. SET replies persist and report the cached value, because the reply
     * bytes are not read for it.
     */
    private int currentWBMode;
    private int currentExposureMode;
    private int currentRadiosMode;
    private int currentRecordPolicy;
    private int currentTVMode;
    private int currentOSD;
    private final int delayTime = 1000 * 1;
    //================================
    private WifiServiceCallback4 wifiServiceCallback4;
    private WifiServiceCallback5 wifiServiceCallback5;
    private WifiServiceCallback6 wifiServiceCallback6;
    private WifiServiceCallback7 wifiServiceCallback7;
    //===================================
    private Context context;
    /**
     * Page index for SelectNfs. NfsRefresh resets it to 1 and each NfsLoadMore adds one before
     * querying.
     */
    private int nfsPage = 1;
    /**
     * Filled by getNfsList and passed by reference to fileListFinish. The next getNfsList clears
     * this same list, so a listener that keeps it sees it emptied.
     */
    private ArrayList<FileBean> list = new ArrayList<>();
    //===================================
    NfsDownLoadTask downLoadTask;
    NfsLoadSingle nfsLoadSingle;
    NfsGetFiles nfsGetFiles;
    NfsDeleteListTask nfsDeleteListTask;
    //===================================
    private boolean isVideo;

    public WifiService() {
    }

    /**
     * Each listener slot holds a single listener, and setting a new one replaces the old. Passing
     * null detaches it, and every use in this class checks for null first.
     */
    public void setWifiServiceCallback(WifiServiceCallback wifiServiceCallback) {
        this.wifiServiceCallback = wifiServiceCallback;
    }

    public void setWifiServiceCallback2(WifiServiceCallback2 wifiServiceCallback2) {
        this.wifiServiceCallback2 = wifiServiceCallback2;
    }

    public void setWifiServiceCallback3(WifiServiceCallback3 wifiServiceCallback3) {
        this.wifiServiceCallback3 = wifiServiceCallback3;
    }

    public void setWifiServiceCallback4(WifiServiceCallback4 wifiServiceCallback4) {
        this.wifiServiceCallback4 = wifiServiceCallback4;
    }

    public void setWifiServiceCallback5(WifiServiceCallback5 wifiServiceCallback5) {
        this.wifiServiceCallback5 = wifiServiceCallback5;
    }

    public void setWifiServiceCallback6(WifiServiceCallback6 wifiServiceCallback6) {
        this.wifiServiceCallback6 = wifiServiceCallback6;
    }

    public void setWifiServiceCallback7(WifiServiceCallback7 wifiServiceCallback7) {
        this.wifiServiceCallback7 = wifiServiceCallback7;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself is the Context handed to the database and preference helpers, and to
        // the Nfs request manager.
        context = this;
        ServiceStatic.isWifiServiceStart = true;
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiObject = new WifiObject();
        // A fixed pool queues tasks once four are running. Preview and reply readers can hold
        // threads for a long time, which leaves fewer threads for send tasks.
        executorService = Executors.newFixedThreadPool(threadNum);
        netStateReceiver = new NetStateReceiver(this);
        IntentFilter netIntentFilter = new IntentFilter();
        // Only network state changes are watched. NetStateReceiver turns them into the status
        // numbers that NetState handles.
        netIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        //注册监听
        registerReceiver(netStateReceiver, netIntentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e("onBind");
        // A new binder is created per bind, but every binder's getService returns this same
        // service instance.
        return new WifiBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.e("onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("onDestroy");
        ServiceStatic.isWifiServiceStart = false;
        SportStatic.isGetFiles = false;
        // The heartbeat is stopped and the receiver registered in onCreate is released before the
        // service goes away.
        if (heartTimer != null) {
            heartTimer.cancel();
        }
        unregisterReceiver(netStateReceiver);
        // onDestroy runs on the main thread, so the database update in NfsRelease is moved to a
        // separate thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NfsRelease();
            }
        }).start();
    }

    // 1 已连接Wifi，0 断开Wifi
    @Override
    public void NetState(int status) {

        // Listeners get the raw status before the net filter below, so they see repeated
        // broadcasts as well.
        if (wifiServiceCallback != null) {
            wifiServiceCallback.connectState(status);
        }

        if (status == 1) {
            LogUtils.i("status = " + status + "    net = " + net);
            // Repeated broadcasts with the same status are ignored until the status changes.
            if (net != 1) {
                net = 1;
                String SSID = wifiManager.getConnectionInfo().getSSID();
                LogUtils.i("SSID = " + SSID);
                LogUtils.i("currentSSID = " + currentSSID);
                // WifiInfo.getSSID wraps a readable name in double quotes, so currentSSID is
                // quoted to compare. For example, a currentSSID of abc is matched against "abc"
                // with its quotes. The device flag stops a second success from being reported
                // while already connected.
                if (SSID.equals("\"" + currentSSID + "\"") && !ServiceStatic.isWifiDeviceConnect) {
                    // The addresses are refreshed before connectSuccess, so a listener that logs
                    // in right away uses the new IPs.
                    getIP();
                    ServiceStatic.isWifiDeviceConnect = true;
                    if (wifiServiceCallback != null) {
                        wifiServiceCallback.connectSuccess();
                    }
                } else {
                    // Joining any other network leaves the device marked as not connected.
                    ServiceStatic.isWifiDeviceConnect = false;
                }
            }
        } else if (status == 0) {
            // These flags and the Nfs update run on every disconnect broadcast. The listener calls
            // below run only once per drop, guarded by net.
            ServiceStatic.isWifiDeviceConnect = false;
            SportStatic.isGetFiles = false;
            // Same database update as NfsRelease. It runs on the thread that delivers the
            // broadcast.
            SqliteMediaOperation.getInstence(context).UpdataAllNfs(1, 2);
            //断开连接时
            if (net != 0) {
                net = 0;
                if (wifiServiceCallback3 != null) {
                    // A drop is reported to the preview listener as a socket timeout and to the
                    // file-list listener as timeout, so both screens react as they would to a lost
                    // reply.
                    wifiServiceCallback3.previewFail(WifiFinal.PreviewSocketTimeout);
                }
                if (wifiServiceCallback4 != null) {
                    wifiServiceCallback4.timeout();
                }
                if (wifiServiceCallback2 != null) {
                    wifiServiceCallback2.Disconnect();
                }
                if (wifiServiceCallback5 != null) {
                    wifiServiceCallback5.Disconnect();
                }
                SportStatic.isLoginPre = false;
                LogUtils.i("wifi断开");
            }
        } else {
            // Any other status is stored in net, so the next 0 or 1 counts as a change and is not
            // filtered out.
            net = status;
            if (wifiServiceCallback != null) {
                wifiServiceCallback.connectState(status);
            }
        }
    }

    /**
     * 递归遍历所有文件夹以及子文件夹里面文件
     *
     * @param dirFile  文件夹
     * @param fileList 储存文件对象的集合
     * @return fileList
     */

    private List<File> getFiles(File dirFile, List<File> fileList) {
        // listFiles returns null for a non-directory or on an I/O error. In that case, or for an
        // empty folder, the list comes back unchanged.
        File[] files = dirFile.listFiles();
        if (files != null && files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                // The contains check keeps a file from being added twice when the same list is
                // scanned again.
                if (files[i].isFile() && !fileList.contains(files[i])) {
                    LogUtils.i("files = " + files[i].getName());
                    fileList.add(files[i]);
                } else if (files[i].isDirectory()) {
                    LogUtils.i("Directory = " + files[i].getName());
                    // Recurses into subfolders and appends into the same list, so the return value
                    // of the nested call is not needed.
                    getFiles(files[i], fileList);
                }
            }
        }

        return fileList;
    }

    //检查文件是否与数据库内的相对应，如果数据不存在就删除本地文件。
    private void CheckFiles(List<File> fileList) {
        LogUtils.e("WifiClean size ====================== " + fileList.size());
        // Each file is checked against the media table by name, and files with a count of 0 or
        // less are deleted from disk.
        for (int i = 0; i < fileList.size(); i++) {
            String fileName = fileList.get(i).getName();
            // While a download is running, or with no download listener, a .det file skips this
            // branch. It is then checked by its name without the extension in the else branch, so a
            // part whose file is listed stays.
            if (fileName.endsWith(".det") && wifiServiceCallback6 != null && !SportStatic.isDownloading) {        //  只针对不完整数据
                // replace removes every ".det" in the name and trim drops edge spaces, so
                // "a.mp4.det" becomes "a.mp4" before the database lookup.
                fileName = fileName.replace(".det", "").trim();
                int n = SqliteMediaOperation.getInstence(context).SelectFileNum(fileName);
                // A part file without a matching row is deleted. When a row exists, the listener
                // gets the base name and the File so it can fetch the rest.
                if (n <= 0) {
                    fileList.get(i).delete();
                } else {
                    wifiServiceCallback6.reDownload(fileName, fileList.get(i));
                }
            } else {
                // The name is also stripped of ".det" here, so a part file reaching this branch is
                // kept while its base name still has a row.
                final int num = SqliteMediaOperation.getInstence(context).SelectFileNum(fileName.replace(".det", "").trim());
                LogUtils.e("WifiClean size ==========" + num + "============ " + fileName);
                if (num <= 0) {
                    fileList.get(i).delete();
                }
            }
        }
    }

    public void getPreviewData() {
        try {
            //关闭旧的监听UDP端口

            if (receiverSocket != null) {
                // Closing the old socket releases its port. A receive still blocked on it in the
                // old PreviewRunnable then ends with a SocketException.
                receiverSocket.close();
                receiverSocket = null;
            }


            // Port 0 lets the system pick a free port. The bind address comes from getIP, so getIP
            // must have run on the current network first.
            receiverSocket = new DatagramSocket(0, Inet4Address.getByName(BaseStatic.DHCP_LOCAL_IP));
            // Each receive wakes after 3 s without data by throwing SocketTimeoutException, rather
            // than blocking forever.
            receiverSocket.setSoTimeout(3000);
            // The chosen port is stored before SendOrder.getStartRtp() is evaluated below.
            SportStatic.RTP_PORT = receiverSocket.getLocalPort();


            // Frames are passed straight to the preview listener on whatever thread
            // PreviewRunnable calls receiveData from. The handler it receives is the one that
            // reacts to PreviewSocketTimeout and PreviewSocketIOException.
            executorService.execute(new PreviewRunnable(receiverSocket, handler, new PreviewCall() {
                @Override
                public void receiveData(byte[] buffer, int length) {
                    if (wifiServiceCallback3 != null) {
                        wifiServiceCallback3.receivePreview(buffer, length);
                    }
                }
            }));

            // The start order goes out on sendSocket, which LoginDevice has to have created.
            executorService.execute(new SendRunnable(SendOrder.getStartRtp(), sendSocket));


        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public void StopPreview() {
        // The stop order is queued before the local socket is closed. The STOP_RTP reply also
        // closes receiverSocket, so it may already be null when the reply arrives.
        executorService.execute(new SendRunnable(SendOrder.getStopRtp(), sendSocket));
        if (receiverSocket != null) {
            receiverSocket.close();
            receiverSocket = null;
        }
    }

    public void LoginDevice() {
        // Addresses are read again on every login attempt, even when no new socket is made.
        getIP();

        // A new socket is made only when not yet logged in or when a timeout closed the old one.
        // NetState clears isLoginPre on a drop, so the next call after reconnecting logs in again.
        if (!SportStatic.isLoginPre || sendSocket == null) {
            if (sendSocket != null) {
                sendSocket.close();
                sendSocket = null;
            }
            try {
                // Unbound socket on a system-chosen port. The 3 s timeout bounds each wait for a
                // reply.
                sendSocket = new DatagramSocket();
                sendSocket.setSoTimeout(3000);
            } catch (SocketException e) {
                e.printStackTrace();
            }
            // The reader is queued before the login order so it is waiting when the LOGIN reply
            // comes. Passing this routes the replies to succeed and failed.
            executorService.execute(new MsgRunnable(handler, sendSocket, this));
            executorService.execute(new SendRunnable(SendOrder.getLogin(), sendSocket));
            LogUtils.i("LoginDevice");
        }
    }

    public void LogoutDevice() {
        // The logout order is queued and the heartbeat stops, but sendSocket stays open.
        executorService.execute(new SendRunnable(SendOrder.getLogout(), sendSocket));
        if (heartTimer != null) {
            heartTimer.cancel();
            heartTimer = null;
        }
    }

    //========================================================================
    public void getCodeRate() {

        executorService.execute(new SendRunnable(SendOrder.getCodeRate(), sendSocket));
    }

    /**
     * The one-byte payload copies Rate only for 0, 1 or 2. Any other value leaves the byte at 0,
     * so for example 7 sends 0.
     */
    public void setCodeRate(int Rate) {
        currentCodeRate = Rate;
        byte[] msgData = {0};
        if (Rate == 0) {
            msgData[0] = (byte) 0;
        } else if (Rate == 1) {
            msgData[0] = (byte) 1;
        } else if (Rate == 2) {
            msgData[0] = (byte) 2;
        }
        executorService.execute(new SendRunnable(SendOrder.setCodeRate(msgData), sendSocket));
    }

    public void getWB() {
        executorService.execute(new SendRunnable(SendOrder.getWbMode(), sendSocket));
    }

    /**
     * Four-byte payload with the mode in byte 0 for 0 through 4. Any other mode sends 0.
     */
    public void setWB(int wbmode) {
        currentWBMode = wbmode;
        byte[] msgData = {0, 0, 0, 0};
        if (wbmode == 0) {
            msgData[0] = (byte) 0;
        } else if (wbmode == 1) {
            msgData[0] = (byte) 1;
        } else if (wbmode == 2) {
            msgData[0] = (byte) 2;
        } else if (wbmode == 3) {
            msgData[0] = (byte) 3;
        } else if (wbmode == 4) {
            msgData[0] = (byte) 4;
        }
        executorService.execute(new SendRunnable(SendOrder.setWbMode(msgData), sendSocket));
    }

    public void getExposure() {
        executorService.execute(new SendRunnable(SendOrder.getExporsureMode(), sendSocket));
    }

    /**
     * The mode goes into byte 0 only for 0 through 13. Any other number sends 0.
     */
    public void setExposure(int exposuremode) {
        currentExposureMode = exposuremode;
        byte[] msgData = {0, 0, 0, 0};
        if (exposuremode == 0) {
            msgData[0] = (byte) 0;
        } else if (exposuremode == 1) {
            msgData[0] = (byte) 1;
        } else if (exposuremode == 2) {
            msgData[0] = (byte) 2;
        } else if (exposuremode == 3) {
            msgData[0] = (byte) 3;
        } else if (exposuremode == 4) {
            msgData[0] = (byte) 4;
        } else if (exposuremode == 5) {
            msgData[0] = (byte) 5;
        } else if (exposuremode == 6) {
            msgData[0] = (byte) 6;
        } else if (exposuremode == 7) {
            msgData[0] = (byte) 7;
        } else if (exposuremode == 8) {
            msgData[0] = (byte) 8;
        } else if (exposuremode == 9) {
            msgData[0] = (byte) 9;
        } else if (exposuremode == 10) {
            msgData[0] = (byte) 10;
        } else if (exposuremode == 11) {
            msgData[0] = (byte) 11;
        } else if (exposuremode == 12) {
            msgData[0] = (byte) 12;
        } else if (exposuremode == 13) {
            msgData[0] = (byte) 13;
        }
        executorService.execute(new SendRunnable(SendOrder.setExposureMode(msgData), sendSocket));
    }

    public void getRatios() {
        executorService.execute(new SendRunnable(SendOrder.getRecordResolution(), sendSocket));
    }


    public void setRatios(int ratiosmode) {
        currentRadiosMode = ratiosmode;
        LogUtils.e("setRatios ratiosmode = " + ratiosmode);
        // Byte 3 starts at 3 and is overwritten for modes 1 through 6. An out-of-range mode such
        // as 9 therefore sends 3.
        byte[] msgData = {0, 0, 0, 3};
        if (ratiosmode == 1) {
            msgData[3] = (byte) 1;
        } else if (ratiosmode == 2) {
            msgData[3] = (byte) 2;
        } else if (ratiosmode == 3) {
            msgData[3] = (byte) 3;
        } else if (ratiosmode == 4) {
            msgData[3] = (byte) 4;
        } else if (ratiosmode == 5) {
            msgData[3] = (byte) 5;
        } else if (ratiosmode == 6) {
            msgData[3] = (byte) 6;
        }
        executorService.execute(new SendRunnable(SendOrder.setRecordResolution(msgData), sendSocket));
    }

    public void getRecordPolicy() {
        executorService.execute(new SendRunnable(SendOrder.getRecordPolicy(), sendSocket));
    }

    public void setRecordPolicy(int recordPolicy) {
        currentRecordPolicy = recordPolicy;
        // Byte 3 becomes 1 only for policy 1. Every other value sends 0.
        byte[] msgData = {0, 0, 0, 0};
        if (currentRecordPolicy == 1) {
            msgData[3] = 1;
        } else if (currentRecordPolicy == 0) {
            msgData[3] = 0;
        }
        executorService.execute(new SendRunnable(SendOrder.setRecordPolicy(msgData), sendSocket));
    }

    public void getTVMode() {
        executorService.execute(new SendRunnable(SendOrder.getTVMode(), sendSocket));
    }

    /**
     * Same layout as setRecordPolicy: byte 3 is 1 for mode 1 and 0 otherwise.
     */
    public void setTVMode(int tvMode) {
        currentTVMode = tvMode;
        byte[] msgData = {0, 0, 0, 0};
        if (currentTVMode == 1) {
            msgData[3] = 1;
        } else if (currentTVMode == 0) {
            msgData[3] = 0;
        }
        executorService.execute(new SendRunnable(SendOrder.setTVMode(msgData), sendSocket));
    }

    public void getOSD() {
        executorService.execute(new SendRunnable(SendOrder.getOSDMode(), sendSocket));
    }

    /**
     * Same layout again: byte 3 is 1 for mode 1 and 0 otherwise.
     */
    public void setOSD(int osdMode) {
        currentOSD = osdMode;
        byte[] msgData = {0, 0, 0, 0};
        if (currentOSD == 1) {
            msgData[3] = 1;
        } else if (currentOSD == 0) {
            msgData[3] = 0;
        }
        executorService.execute(new SendRunnable(SendOrder.setOSDMode(msgData), sendSocket));
    }

    public void takePicture() {
        executorService.execute(new SendRunnable(SendOrder.getTakePhoto(), sendSocket));
    }

    public void startVideo() {
        executorService.execute(new SendRunnable(SendOrder.startRecord(), sendSocket));
    }

    public void stopVideo() {
        executorService.execute(new SendRunnable(SendOrder.stopRecord(), sendSocket));
    }

    public void getSDInfo() {
        executorService.execute(new SendRunnable(SendOrder.getSDInfo(), sendSocket));
    }

    private void getIP() {
        // DhcpInfo keeps IPv4 addresses as ints, and Formatter.formatIpAddress turns them into
        // dotted text. The phone's own address is used by getPreviewData, and the DHCP server
        // address is stored as the device address.
        BaseStatic.DHCP_LOCAL_IP = Formatter.formatIpAddress(wifiManager.getDhcpInfo().ipAddress);  //本机IP地址
        BaseStatic.DHCP_SERVICE_IP = Formatter.formatIpAddress(wifiManager.getDhcpInfo().serverAddress);  //设备IP地址
        LogUtils.e(BaseStatic.DHCP_LOCAL_IP);
    }

    /**
     * Handler tied to the main looper. The runnables that receive it and TimeRun post here, so
     * listener calls from this handler run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after a drop are dropped, because NetState has already told the
            // listeners.
            if (net != 0) {
                if (msg.what == WifiFinal.PreviewSocketTimeout) {
                    // The receiver socket is closed only when a preview listener exists, and the
                    // send socket only when a file-list listener exists. With neither listener
                    // set, a timeout closes nothing.
                    if (wifiServiceCallback3 != null) {
                        wifiServiceCallback3.previewFail(WifiFinal.PreviewSocketTimeout);
                        if (receiverSocket != null) {
                            receiverSocket.close();
                            receiverSocket = null;
                        }
                    }
                    if (wifiServiceCallback4 != null) {
                        wifiServiceCallback4.timeout();
                        if (sendSocket != null) {
                            sendSocket.close();
                            sendSocket = null;
                        }
                    }
                } else if (msg.what == WifiFinal.PreviewSocketIOException) {
                    if (wifiServiceCallback3 != null) {

                        LogUtils.e("WifiService handler IOException");
                        wifiServiceCallback3.previewFail(WifiFinal.PreviewSocketIOException);
                    }
                }
            }
        }
    };

    public void WriteUpdateFile() {
        // While isUpdateDevice is true a second call does nothing. The flag is cleared by
        // indexFail, fileEmpty, the upgrade reply, or an upgrade failure.
        if (!SportStatic.isUpdateDevice) {
            int ret = NfsRequestManager.getInstence(context).UpdateDeviceFile(new NfsManagerCall6() {
                @Override
                public void indexFail() {
                    LogUtils.i("WriteUpdateFile indexFail");
                    SportStatic.isUpdateDevice = false;
                    if (wifiServiceCallback5 != null) {
                        wifiServiceCallback5.indexFail();
                    }
                }

                @Override
                public void fileEmpty() {
                    SportStatic.isUpdateDevice = false;
                    if (wifiServiceCallback5 != null) {
                        wifiServiceCallback5.fileEmpty();
                    }
                }

                @Override
                public void updateDevice(int position) {
                    LogUtils.i("WifiService updateDevice position = " + position);
                    // The flag is set at every stage report, so later calls to WriteUpdateFile are
                    // blocked until a terminal outcome clears it.
                    SportStatic.isUpdateDevice = true;
                    // The stage goes to the screen before the install order, so that the order's
                    // answer (stage 3) is not overtaken by it.
                    if (wifiServiceCallback5 != null) {
                        wifiServiceCallback5.updateDevice(position);
                    }
                    // Only stage 2 triggers the device upgrade order. Its answer arrives as
                    // D_CAM_DO_UPGRADE in succeed or failed.
                    if (position == 2) {
                        executorService.execute(new SendRunnable(SendOrder.upgrade(), sendSocket));
                    }
                }

                @Override
                public void finish() {
                    // Finishing the write only logs. The upgrade is started by stage 2 above.
                    LogUtils.i("WriteUpdateFile write finish");
                }
            });
            // A return of -2 or -3 is only logged, and no listener is called for it.
            if (ret == -2) {
                LogUtils.i("VersionOperate数据库异常");
            } else if (ret == -3) {
                LogUtils.i("没有安装文件");
            }
        }
    }

    /**
     * Kept so that a stop status can remove the pending tick from the handler.
     */
    private TimeRun timeRun = null;
    //定时器
    private class TimeRun implements Runnable {
        /**
         * Seconds of recording, started from the value the device reported.
         */
        private int duration;

        public TimeRun(int dura) {
            duration = dura;
        }

        @Override
        public void run() {
            // Adds one second per run. If recording has stopped it resets to 0 and does not post
            // again.
            duration++;
            LogUtils.e("run duration = " + duration);
            LogUtils.e("run wifiServiceCallback3 = " + wifiServiceCallback3);
            if (!isVideo) {
                duration = 0;
            } else {
                // With a preview listener set, it reports once and does not repost. Without one,
                // it reposts every second and keeps counting. For example, a start value of 60
                // reports 61 on the first run.
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.startVideo(true, duration);
                } else {
                    LogUtils.e("run postDelayed = ");
                    handler.postDelayed(this, 1000);      //定时器
                }
            }
        }
    }

    /**
     * The reply reader calls this with the action type and the raw reply. Payload fields are read
     * at fixed offsets from byte 12 onward, and the length checks guard the cases that read
     * variable data.
     */
    @Override
    public void succeed(ActionTypes actionTypes, final byte[] response) {
        switch (actionTypes) {
            case BAT_REMAIN:
                // Byte 15 is read as a signed byte, so a value above 127 would arrive negative.
                int battery = response[15];
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.battery(battery);
                }
                break;

            case STOP_RECORD:
                LogUtils.e("STOP_RECORD");
                break;

            case START_RECORD:
                LogUtils.e("START_RECORD");
                break;

            case CUR_STATUS:
                // Status and time need bytes 12 through 16. Shorter replies are ignored.
                if (!hasBytes(response, 12, 5)) {
                    break;
                }
                int status = response[12];
                if (status == 1) {      //录像中


                    byte[] time = new byte[4];
                    System.arraycopy(response, 13, time, 0, 4);
                    // Bytes 13 to 16 form a big-endian int. For example, 0,0,1,0x2C gives 256+44 =
                    // 300 seconds.
                    int duration = ((time[0] << 24) & 0xff000000) + ((time[1] << 16) & 0x00ff0000) +
                            ((time[2] << 8) & 0x0000ff00) + (time[3] & 0x000000ff);

                    int xx = time[3] & 0xFF;
                    LogUtils.i("xx = " + xx);
                    LogUtils.i("duration = " + duration);
                    if (wifiServiceCallback3 != null) {
                        // isVideo changes only when a preview listener is set, and TimeRun relies
                        // on it to keep counting.
                        isVideo = true;
                        wifiServiceCallback3.startVideo(true, duration);
                    }

                    // Counting continues locally from the device value, one tick per second on the
                    // main thread.
                    timeRun = new TimeRun(duration);
                    handler.postDelayed(timeRun, 1000);

                } else if (status == 0) {    //录像停止
                    LogUtils.i("status = " + status);
                    // Removing the pending tick stops the local count before the stop is reported.
                    if (timeRun != null) {
                        handler.removeCallbacks(timeRun);
                        timeRun = null;
                    }
                    if (wifiServiceCallback3 != null) {
                        isVideo = false;
                        wifiServiceCallback3.stopVideo();
                    }
                    // Free space is asked for again after recording stops.
                    getSDInfo();
                }

                break;

            case START_RTP:

                SportStatic.isStartPre = true;

                LogUtils.i("START_RTP");
                // Starting the preview also triggers an SD card query.
                getSDInfo();
                break;

            case STOP_RTP:
                SportStatic.isStartPre = false;
                if (receiverSocket != null) {
                    receiverSocket.close();
                    receiverSocket = null;
                }
                LogUtils.i("STOP_RTP");
                break;

            case LOGIN:

                SportStatic.isLoginPre = true;
                if (wifiServiceCallback2 != null) {
                    wifiServiceCallback2.LoginSuccess();
                }
                if (heartTimer != null) {
                    heartTimer.cancel();
                    heartTimer = null;
                }
                // A cancelled Timer cannot be scheduled again, so a new one is made. HeartRunnable
                // runs on the Timer's own thread every 1000 ms, first after 1000 ms, using the
                // current sendSocket.
                heartTimer = new Timer();
                heartTimer.schedule(new HeartRunnable(sendSocket, handler), 1000, 1000);
                // After login the time order is sent once.
                executorService.execute(new SendRunnable(SendOrder.getTime(), sendSocket));

                break;
            case GET_RECORD_POLICY:

                LogUtils.e("Service GET_RECORD_POLICY currentRecordPolicy = "
                        + currentRecordPolicy);
                // The value is read from byte 16; the log above still shows the old cached value.
                // Only 0 and 1 are saved as the boolean recordPolicy, but any value is forwarded.
                currentRecordPolicy = response[16];
                if (currentRecordPolicy == 1) {
                    MyMethod.saveSelectItem(context, new String[]{"recordPolicy"}, new boolean[]{true});
                } else if (currentRecordPolicy == 0) {
                    MyMethod.saveSelectItem(context, new String[]{"recordPolicy"}, new boolean[]{false});
                }

                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.getLoop(currentRecordPolicy);
                }
                break;

            case SET_RECORD_POLICY:
                LogUtils.e("Service SET_RECORD_POLICY currentRecordPolicy = "
                        + currentRecordPolicy);
                // Uses the value cached by setRecordPolicy, so preferences change only once the
                // device confirms.
                if (currentRecordPolicy == 1) {
                    MyMethod.saveSelectItem(context, new String[]{"recordPolicy"}, new boolean[]{true});
                } else if (currentRecordPolicy == 0) {
                    MyMethod.saveSelectItem(context, new String[]{"recordPolicy"}, new boolean[]{false});
                }

                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.setLoop(currentRecordPolicy);
                }
                break;

            case GET_TV_MODE:
                LogUtils.i("Success GET_TV_MODE");
                // Byte 16 again. Only 0 or 1 is written to tvMode in the DCAM_SET store.
                currentTVMode = response[16];
                if (currentTVMode == 1) {
                    MyMethod.saveSingleValue(context, "DCAM_SET", "tvMode", 1);
                } else if (currentTVMode == 0) {
                    MyMethod.saveSingleValue(context, "DCAM_SET", "tvMode", 0);
                }
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.getTV(currentTVMode);
                }
                break;
            case SET_TV_MODE:
                LogUtils.i("Success SET_TV_MODE");
                if (currentTVMode == 1) {
                    MyMethod.saveSingleValue(context, "DCAM_SET", "tvMode", 1);
                } else if (currentTVMode == 0) {
                    MyMethod.saveSingleValue(context, "DCAM_SET", "tvMode", 0);
                }
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.setTV(currentTVMode);
                }
                break;

            case GET_OSD_MODE:

                // The OSD state is read from byte 16, and 0 or 1 is saved as the boolean osd.
                currentOSD = response[16];
                if (currentOSD == 1) {
                    MyMethod.saveSelectItem(context, new String[]{"osd"}, new boolean[]{true});
                } else if (currentOSD == 0) {
                    MyMethod.saveSelectItem(context, new String[]{"osd"}, new boolean[]{false});
                }
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.getOSD(currentOSD);
                }
                break;

            case SET_OSD_MODE:
                if (currentOSD == 1) {
                    MyMethod.saveSelectItem(context, new String[]{"osd"}, new boolean[]{true});
                } else if (currentOSD == 0) {
                    MyMethod.saveSelectItem(context, new String[]{"osd"}, new boolean[]{false});
                }
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.setOSD(currentOSD);
                }
                break;

            case GET_RECORD_QUALITY:

                LogUtils.e("Service GET_RECORD_QUALITY");
                // Quality is read from byte 13 and saved under qxd whatever its value.
                currentCodeRate = response[13];
                MyMethod.saveSingleValue(context, "DCAM_SET", "qxd", currentCodeRate);
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.getCodeRate(currentCodeRate);
                }
                break;

            case SET_RECORD_QUALITY:

                LogUtils.e("Service SET_RECORD_QUALITY");
                // Saves the rate cached by setCodeRate, not a value from the reply.
                MyMethod.saveSingleValue(context, "DCAM_SET", "qxd", currentCodeRate);
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.setCodeRate(currentCodeRate);
                }
                break;

            case GET_WB_MODE:
                // White balance is read from byte 13 and saved under wb, with no range check.
                currentWBMode = response[13];
                LogUtils.i("WifiService currentWbMode = " + currentWBMode);
                MyMethod.saveSingleValue(context, "DCAM_SET", "wb", currentWBMode);
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.getWB(currentWBMode);
                }

                break;

            case SET_WB_MODE:

                LogUtils.i("WifiService SET_WB_MODE is success");
                MyMethod.saveSingleValue(context, "DCAM_SET", "wb", currentWBMode);
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.setWB(currentWBMode);
                }

                break;

            case GET_EXPOSURE_MODE:
                // Exposure is read from byte 13 and saved under exposure.
                currentExposureMode = response[13];
                MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", currentExposureMode);
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.getExposure(currentExposureMode);
                }
                break;
            case SET_EXPOSURE_MODE:
                LogUtils.i("WifiService SET_EXPOSURE_MODE is success");
                MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", currentExposureMode);
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.setExposure(currentExposureMode);
                }
                break;

            case LOGOUT:
                // Clearing the flag makes the next LoginDevice call build a new socket and log in
                // again.
                SportStatic.isLoginPre = false;
                LogUtils.e("WifiService Logout");

                break;

            case TAKE_PHOTO:
                int take = response[13];
                LogUtils.e("WifiService TAKE_PHOTO is success " + take);

                break;

            case GET_RECORD_RESOLUTION:

                // Resolution is read from byte 16 and saved under ratios.
                currentRadiosMode = response[16];
                MyMethod.saveSingleValue(context, "DCAM_SET", "ratios", currentRadiosMode);
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.getRatios(currentRadiosMode);
                }
                break;

            case SET_RECORD_RESOLUTION:
                MyMethod.saveSingleValue(context, "DCAM_SET", "ratios", currentRadiosMode);
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.setRatios(currentRadiosMode);
                }
                break;

            case PHOTO_NAME:
                // Plays the bundled click sound through a resource URI made from the package name
                // and the raw resource id.
                Uri uri = Uri.parse
                        ("android.resource://" + getPackageName() + "/" + R.raw.camera_click);
                Ringtone r = RingtoneManager.getRingtone(context, uri);
                r.play();
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.captureResponse();
                }

                // A running Nfs download is stopped when the device announces a new photo.
                if (SportStatic.isDownloading) {
                    stopNfsDownload();
                }
                // Parsing and the database insert run on a new thread, so succeed returns right
                // away.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Bytes 12 to 15 hold the size and byte 16 holds the name length.
                        if (!hasBytes(response, 12, 5)) {
                            return;
                        }
                        byte[] lengthBytes = new byte[4];
                        System.arraycopy(response, 12, lengthBytes, 0, 4);
                        long photoLength = getLength(lengthBytes);            //图片大小
                        LogUtils.e("photoLength = " + photoLength);

                        // The length byte is signed, so a value above 127 becomes negative and
                        // hasBytes rejects it.
                        int length = (int) response[16];
                        if (!hasBytes(response, 17, length)) {
                            return;
                        }
                        byte[] nameBytes = new byte[length];
                        System.arraycopy(response, 17, nameBytes, 0, length);
                        String photoName = new String(nameBytes).trim();            //图片名字
                        LogUtils.e("name = " + photoName);
                        // The name needs at least 14 characters for characters 8 to 13, the
                        // six-character time, to be taken.
                        if (photoName.length() < 14) {
                            return;
                        }
                        long takeTime = takePhotoTime(photoName.substring(8, 14));               //拍照时间

                        String nfsPath="/DCIM/"+photoName;

                        // The row is stored as an Nfs file under /DCIM/ with the parsed size and
                        // time.
                        FileBean fileBean=new FileBean();
                        fileBean.setIsNfs(1);
                        fileBean.setNfsPath(nfsPath);
                        fileBean.setFileName(photoName);
                        fileBean.setFileTime(takeTime);
                        fileBean.setSize(photoLength);
                        SqliteMediaOperation.getInstence(context).Insert(fileBean);

                    }
                }).start();

                getSDInfo();

                break;

            case VIDEO_NAME:
                if (SportStatic.isDownloading) {
                    stopNfsDownload();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] nameBytes, timeBytes, lengthBytes;
                        timeBytes = new byte[2];
                        lengthBytes = new byte[4];
                        // Bytes 12 to 18 must exist: duration, size and the name length at byte
                        // 18.
                        if (!hasBytes(response, 12, 7)) {
                            return;
                        }
                        int length = (int) response[18];
                        if (!hasBytes(response, 19, length)) {
                            return;
                        }
                        nameBytes = new byte[length];
                        System.arraycopy(response, 12, timeBytes, 0, 2);
                        System.arraycopy(response, 14, lengthBytes, 0, 4);
                        System.arraycopy(response, 19, nameBytes, 0, length);
                        // Two bytes in big-endian order give seconds. For example, 0x01,0x2C gives
                        // 300.
                        int time = ((timeBytes[0] << 8) & 0xff00) + (timeBytes[1] & 0xff);                //录像时间
                        long videoLength = getLength(lengthBytes);        //录像长度
                        String name = new String(nameBytes).trim();
                        String[] nameParts = name.split("/");
                        // split gives no parts when the name is empty or only slashes. The length
                        // check guards substring(7) below.
                        if (nameParts.length == 0 || name.length() < 7) {
                            return;
                        }
                        // The last segment after the final slash is the file name.
                        String videoName = nameParts[nameParts.length - 1];        //录像名字
                        if (videoName.length() < 14) {
                            return;
                        }
                        long takeTime = takePhotoTime(videoName.substring(8, 14));
                        // The Nfs path is the full name without its first seven characters.
                        String nfsPath = name.substring(7);          //nfs路径
                        LogUtils.i("-videoName--\n" + videoName + "==nfsPath=" + nfsPath + "\n----");
                        LogUtils.i("-time--\n" + time + "=fileName=" + videoName + "=videoLength=" + videoLength + "\n----");

                        FileBean fileBean = new FileBean();
                        fileBean.setIsNfs(1);
                        fileBean.setNfsPath(nfsPath);
                        fileBean.setFileName(videoName);
                        fileBean.setFileTime(takeTime);
                        fileBean.setSize(videoLength);
                        // The duration less one second is turned into milliseconds with the mm:ss
                        // pattern. For example, 61 gives 60000 ms.
                        fileBean.setTime(MyMethod.getDateTimeByMillisecond((time - 1) * 1000L, "mm:ss"));

                        long insert = SqliteMediaOperation.getInstence(context).Insert(fileBean);
                        LogUtils.i("VideoName insert = " + insert);
                    }
                }).start();
                getSDInfo();
                break;

            case D_CAM_DO_UPGRADE:
                // An accepted upgrade clears the flag and reports stage 3.
                SportStatic.isUpdateDevice = false;
                if (wifiServiceCallback5 != null) {
                    wifiServiceCallback5.updateDevice(3);
                }
                // The local package file named by the stored version record is deleted once the
                // device accepts the install.
                VersionBean bean = SqliteVersionOperate.getInstance(context).Select("DCAM-H");
                if (bean != null) {
                    String filePath = bean.getLocalFilePath();
                    File file = new File(filePath);
                    if (file.exists()) {
                        LogUtils.i("删除DCAM-H安装文件");
                        file.delete();
                    }
                }
                break;

            case FW_VERSION:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Byte 12 is the device-name length and the name starts at byte 13.
                        if (!hasBytes(response, 12, 1)) {
                            return;
                        }
                        int nameLength = (int) response[12];
                        // The version length is read at nameLength+14, so byte nameLength+13 is
                        // skipped. For example, a length of 4 reads the name from bytes 13 to 16,
                        // the version length at byte 18, and the version from byte 19.
                        if (!hasBytes(response, 13, nameLength) || !hasBytes(response, nameLength + 14, 1)) {
                            return;
                        }
                        byte[] nameBytes = new byte[nameLength];
                        System.arraycopy(response, 13, nameBytes, 0, nameLength);
                        String deviceName = new String(nameBytes);


                        int versionLength = (int) response[nameLength + 14];
                        if (!hasBytes(response, nameLength + 15, versionLength)) {
                            return;
                        }
                        byte[] versionBytes = new byte[versionLength];
                        System.arraycopy(response, nameLength + 15, versionBytes, 0, versionLength);
                        String deviceVersion = new String(versionBytes);


                        ViewPagerItem item = new ViewPagerItem();
                        item.setName(deviceName);
                        item.setMsg(deviceVersion);
                        // The device name is published in BaseFinal before the rows are written.
                        BaseFinal.CurrentDeviceName = deviceName;
                        // The image is set only when the name contains that fixed marker.
                        if (deviceName.contains("DCAM")) {
                            item.setImage(R.mipmap.sport);
                        }
                        SqliteDeviceOperate.getInstance(context).Insert(item);

                        VersionBean bean = new VersionBean();
                        bean.setDeviceVersion(deviceVersion);
                        bean.setName(deviceName);
                        SqliteVersionOperate.getInstance(context).Insert(bean);

                    }
                }).start();
                break;

            case GET_SD_INFO:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Byte 16 is the card flag: 1 means a card, which gives a free-space
                        // percentage, and 0 means none, which gives 0. Any other value calls
                        // neither.
                        if (!hasBytes(response, 16, 1)) {
                            return;
                        }
                        int ret = response[16];
                        if (wifiServiceCallback3 != null) {
                            if (ret == 1) {        //有卡
                                wifiServiceCallback3.SDSurplus(getSDSave(response));
                            } else if (ret == 0) {                     //无卡
                                wifiServiceCallback3.SDSurplus(0);
                            }
                        }
                        if (wifiServiceCallback2 != null) {
                            // A missing card is also reported to the login listener.
                            if (ret == 0) {
                                wifiServiceCallback2.NoCard();
                            }
                        }
                    }
                }).start();
                break;
        }
    }

    /**
     * Returns free space as a whole percent. It is 0 when the fields are missing or the total is
     * 0.
     */
    private int getSDSave(byte[] data) {

        final long count, surplus;
        byte[] countBytes, surplusBytes;
        countBytes = new byte[4];
        surplusBytes = new byte[4];

        if (!hasBytes(data, 17, 8)) {
            return 0;
        }
        // Bytes 17 to 20 are the total and bytes 21 to 24 the free amount, both big-endian.
        System.arraycopy(data, 17, countBytes, 0, 4);
        System.arraycopy(data, 21, surplusBytes, 0, 4);


        count = getLength(countBytes);


        surplus = getLength(surplusBytes);
        LogUtils.e("count = " + count + "   surplus = " + surplus);
        if (count == 0) {
            return 0;
        }
        // The math is done in long and truncated. For example, a total of 1000 with 250 free gives
        // 25, and 1 of 3 gives 33.
        return (int) (100 * surplus / count);
    }

    /**
     * True when the range from offset of the given length lies inside the array. For example, a
     * 20-byte reply fails for offset 17 and length 8 because 25 > 20.
     */
    private boolean hasBytes(byte[] data, int offset, int length) {
        return data != null && offset >= 0 && length >= 0 && offset + length <= data.length;
    }

    /**
     * The masks work out to x1 = 16777216, x2 = 65536 and x3 = 256, so the four bytes are read as
     * an unsigned big-endian number. For example, 0,0,1,0 gives 256.
     */
    private long getLength(byte[] data) {
        byte[] xx = {1, 1, 1, 1};
        int x1 = (xx[0] << 24) & 0xff000000;
        int x2 = (xx[1] << 16) & 0x00ff0000;
        int x3 = (xx[2] << 8) & 0x0000ff00;
        int x4 = (xx[3]) & 0x000000ff;

        // Masking each byte with 0xff avoids sign extension, so 0xFF,0xFF,0xFF,0xFF gives
        // 4294967295 instead of -1.
        long length = ((data[0] & 0xff) * 1L * x1) + ((data[1] & 0xff) * 1L * x2) + ((data[2] & 0xff) * 1L * x3) +
                ((data[3] & 0xff) * 1L);
        return length;
    }

    /**
     * Builds a timestamp from today's local date plus six time characters taken from a file name,
     * in the form "yyyyMMdd" + "HHmmss". It returns seconds, or -1 when the combined string does
     * not parse.
     */
    private long takePhotoTime(String name) {
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset leaves out daylight saving. In a zone two hours ahead, 7200000 ms is added,
        // so the result counts local clock time as if it were UTC.
        int offSet = tz.getRawOffset();
        // New formatters are made per call. SimpleDateFormat is not thread-safe, and this method
        // is called from separate threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String time = format.format(new Date());
        time += name;
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return -1;
        }
        return (date.getTime() + offSet) / 1000;
    }

    @Override
    public void failed(ActionTypes actionTypes, final byte[] response) {
        switch (actionTypes) {

            case STOP_RECORD:
                LogUtils.i("WifiService STOP_RECORD is fail");
                break;

            case START_RECORD:
                LogUtils.i("WifiService START_RECORD is fail");
                if (wifiServiceCallback3 != null) {
                    // A failed start is reported as false with a duration of 0.
                    wifiServiceCallback3.startVideo(false, 0);
                }
                break;

            case START_RTP:
                LogUtils.i("WifiService START_RTP is fail");
                LogUtils.i(Arrays.toString(response));
                if (wifiServiceCallback3 != null) {
                    // A refused preview start is reported with the same code the handler uses for
                    // a socket I/O error.
                    wifiServiceCallback3.previewFail(WifiFinal.PreviewSocketIOException);
                }
                break;

            case GET_EXPOSURE_MODE:
                LogUtils.i("WifiService GET_EXPOSURE_MODE is fail");
                break;

            case GET_WB_MODE:
                LogUtils.i("WifiService GET_WB_MODE is fail");
                break;

            case GET_TV_MODE:
                LogUtils.i("Failed GET_TV_MODE");
                break;

            case SET_TV_MODE:
                LogUtils.i("Failed SET_TV_MODE");
                if (wifiServiceCallback3 != null) {
                    // The value 2 lies outside the 0/1 modes and tells the listener the change was
                    // refused. The cached currentTVMode keeps the requested value.
                    wifiServiceCallback3.setTV(2);
                }
                break;

            case GET_OSD_MODE:
                LogUtils.i("Failed GET_OSD_MODE");
                break;

            case SET_OSD_MODE:
                LogUtils.i("Failed SET_OSD_MODE");
                if (wifiServiceCallback3 != null) {
                    wifiServiceCallback3.setOSD(2);
                }
                break;

            case GET_RECORD_RESOLUTION:
                LogUtils.i("WifiService GET_RECORD_RESOLUTION is fail");


                break;

            case SET_RECORD_RESOLUTION:
                LogUtils.i("WifiService SET_RECORD_RESOLUTION is fail");
                break;

            case LOGOUT:
                LogUtils.i("WifiService LOGOUT is fail");

                break;

            case LOGIN:
                if (wifiServiceCallback2 != null) {
                    wifiServiceCallback2.LoginFail();
                }
                // A failed login is reported, then LogoutDevice sends logout and stops any
                // heartbeat.
                LogoutDevice();
                break;

            case SET_EXPOSURE_MODE:
                LogUtils.i("WifiService SET_EXPOSURE_MODE is fail");
                break;
            case SET_WB_MODE:
                LogUtils.i("WifiService SET_WB_MODE is fail");
                break;

            case D_CAM_DO_UPGRADE:
                // Byte 12 carries the reason code, and only 0x10 to 0x13 get their own log line.
                // Any code clears the update flag and reports installFail.
                int result = response[12];
                if (result == 0X10) {                //开始录像模式下无法安装更新
                    LogUtils.i("WifiService D_CAM_DO_UPGRADE is fail = RECORD_NO_START");
                } else if (result == 0X11) {           //暂停录像模式无法安装更新
                    LogUtils.i("WifiService D_CAM_DO_UPGRADE is fail = RECORD_NO_PAUSE");
                } else if (result == 0X12) {           //录像状态下无法安装更新
                    LogUtils.i("WifiService D_CAM_DO_UPGRADE is fail = RECORDING");
                } else if (result == 0X13) {           //无安装文件
                    LogUtils.i("WifiService D_CAM_DO_UPGRADE is fail = NO_UPGRADE_FILE");
                }
                SportStatic.isUpdateDevice = false;
                if (wifiServiceCallback5 != null) {
                    wifiServiceCallback5.installFail();
                }

                break;
        }
    }


    /**
     * Bound clients call getService to reach this instance and set their listeners.
     */
    public class WifiBinder extends Binder {

        public WifiService getService() {
            return WifiService.this;
        }
    }


    /**
     * Only stored and returned here. Connecting uses the SSID passed to ConnectWifi instead.
     */
    public void setWifiBean(WifiInfoBean.DataBean wifiBean) {
        this.wifiBean = wifiBean;
    }

    public WifiInfoBean.DataBean getWifiBean() {
        return wifiBean;
    }

    public void ScanWifi() {
        // Results from WifiObject go to the main listener as a JSON string or as a scan failure.
        wifiObject.ScanWifi(wifiManager, new WifiSacnCall() {
            @Override
            public void scanFail() {
                if (wifiServiceCallback != null) {
                    wifiServiceCallback.scanFail();
                }
            }

            @Override
            public void listResult(String json) {
                if (wifiServiceCallback != null) {
                    wifiServiceCallback.scanResult(json);
                }
            }
        });
    }

    public void ConnectWifi(String SSID) {
        // The SSID is stored before connecting so that NetState can recognise the network when it
        // comes up.
        currentSSID = SSID;
        wifiObject.ConnectWifi(wifiManager, SSID);
    }

    public void ConnectOldWifi(int id) {
        // Re-enables a saved network by its id, and true asks the system to connect to it.
        wifiManager.enableNetwork(id, true);
    }

    public void getNfsList() {
        // The addresses are refreshed first.
        getIP();
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }


        // The task handle is kept so stopGetList can stop it.
        nfsGetFiles = NfsRequestManager.getInstence(context).getNfsFileList(new NfsManagerCall() {
            @Override
            public void getFiles(FileBean bean) {
                if (bean != null) {
                    // Each received bean is added to list and also sent to the listener at once.
                    list.add(bean);
                    if (wifiServiceCallback4 != null) {
                        wifiServiceCallback4.firstList(bean);
                    }

                }
            }

            @Override
            public void connectFail() {
                if (wifiServiceCallback4 != null) {
                    wifiServiceCallback4.connectFail();
                }
            }

            @Override
            public void finish() {
                // The flag is set before the listener call. NetState and onDestroy clear it.
                SportStatic.isGetFiles = true;
                if (wifiServiceCallback4 != null) {
                    // An empty result gets its own callback, otherwise the shared list is handed
                    // over.
                    if (list.size() == 0) {
                        wifiServiceCallback4.emptyList();
                    } else if (list.size() != 0) {
                        wifiServiceCallback4.fileListFinish(list);
                    }
                }
            }
        });
    }

    public void stopGetList() {
        if (nfsGetFiles != null) {
            nfsGetFiles.Stop();
        }
    }

    public void loadNfsSingle(ArrayList<FileBean> fileBeans) {
        LogUtils.i("loadNfsSingle nfsLoadSingle = " + nfsLoadSingle);
        // While a load is running, the new beans go into that task instead of starting another
        // one.
        if (nfsLoadSingle != null) {
            nfsLoadSingle.setBeanList(fileBeans);
        } else {
            nfsLoadSingle =
                    NfsRequestManager.getInstence(context).getNfsSingle(fileBeans, new NfsManagerCall3() {
                        @Override
                        public void indexFail() {
                            LogUtils.i("wifiService indexFail");
                        }

                        @Override
                        public void sendImageStart(FileBean fileBean) {
                            if (wifiServiceCallback4 != null) {
                                wifiServiceCallback4.singleImageStart(fileBean);
                            }
                        }

                        @Override
                        public void sendSingle(FileBean fileBean, int position) {
                            if (wifiServiceCallback4 != null) {
                                wifiServiceCallback4.singleItem(fileBean, position);
                            }
                        }

                        @Override
                        public void avGetFail(FileBean fileBean) {
                            if (wifiServiceCallback4 != null) {
                                // A failed fetch is reported through the same singleItem callback,
                                // at the bean's stored position.
                                wifiServiceCallback4.singleItem(fileBean, fileBean.getPosition());
                            }
                            LogUtils.i("wifiService avGetFail " + fileBean.getFileName());
                        }

                        @Override
                        public void loadfinish() {
                            // Clearing the handle lets the next call start a new task.
                            nfsLoadSingle = null;
                            if (wifiServiceCallback4 != null) {
                                wifiServiceCallback4.singleLoadFinish();
                            }
                        }
                    });
        }
    }

    public void stopNfsSingle() {
        if (nfsLoadSingle != null) {
            nfsLoadSingle.Stop();
        }
    }

    public void downloadNfsList(FileBean... fileBeans) {
        // Each call starts a new task and replaces the handle, so an earlier download can no
        // longer be stopped from here.
        downLoadTask = NfsRequestManager.getInstence(context).nfsDownloadList(new NfsManagerCall4() {
            @Override
            public void indexFail() {
                if (wifiServiceCallback6 != null) {
                    wifiServiceCallback6.indexFail();
                }
            }

            @Override
            public void finishAll() {
                if (wifiServiceCallback6 != null) {
                    wifiServiceCallback6.finishAll();
                }
            }

            @Override
            public void itemStart(String fileName, String num) {
                if (wifiServiceCallback6 != null) {
                    wifiServiceCallback6.itemStart(fileName, num);
                }
            }

            @Override
            public void itemComplete(String fileName, String num, int size) {
                if (wifiServiceCallback6 != null) {
                    wifiServiceCallback6.itemComplete(fileName, num, size);
                }
            }

            @Override
            public void itemFail(String fileName) {
                if (wifiServiceCallback6 != null) {
                    wifiServiceCallback6.itemFail(fileName);
                }
            }

            @Override
            public void countSize(int count) {
                if (wifiServiceCallback6 != null) {
                    wifiServiceCallback6.countSize(count);
                }
            }

            @Override
            public void itemVideoSize(String fileName, String num, int size) {
                if (wifiServiceCallback6 != null) {
                    wifiServiceCallback6.itemVideoSize(fileName, num, size);
                }
            }
        }, fileBeans);
    }

    public void stopNfsDownload() {
        if (downLoadTask != null) {
            downLoadTask.Stop();
        }
    }

    public void stopAnddeleteDownload() {        //停止并删除正在传输的文件
        if (downLoadTask != null) {
            // Delete is called before Stop on the same task.
            downLoadTask.Delete();
            downLoadTask.Stop();
        }

    }

    public void deleteNfsList(FileBean[] fileBeans) {
        nfsDeleteListTask = NfsRequestManager.getInstence(context).nfsDeleteList(fileBeans, new NfsManagerCall5() {
            @Override
            public void indexFail() {
                if (wifiServiceCallback7 != null) {
                    wifiServiceCallback7.indexFail();
                }
            }

            @Override
            public void itemComplete(String fileName) {
                if (wifiServiceCallback7 != null) {
                    wifiServiceCallback7.itemComplete(fileName);
                }
            }

            @Override
            public void itemFail(String fileName) {
                if (wifiServiceCallback7 != null) {
                    wifiServiceCallback7.itemFail(fileName);
                }
            }

            @Override
            public void finishAll() {
                if (wifiServiceCallback7 != null) {
                    wifiServiceCallback7.finishAll();
                }
                // After deleting, an SD query is sent so the free space is updated.
                getSDInfo();
            }
        });

    }

    public void stopNfsDelete() {
        if (nfsDeleteListTask != null) {
            nfsDeleteListTask.Stop();
        }
    }

    public void NfsRefresh(final int nfsFlag) {
        LogUtils.e("WifiService NfsRefresh---" + nfsFlag);
        // The page is reset on the calling thread before the pool task reads it.
        nfsPage = 1;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (nfsFlag == 1) {
                    // Flag 1 first runs the bulk update on the media table, then the query uses
                    // the same flag.
                    SqliteMediaOperation.getInstence(context).UpdataAllNfs(3, 1);
                }
                ArrayList<FileBean> fileBeans = SqliteMediaOperation.getInstence(context)
                        .SelectNfs(nfsPage, nfsFlag);
                LogUtils.e("WifiService NfsRefresh size = " + fileBeans.size());
                LogUtils.e("WifiService NfsRefresh wifiServiceCallback4 = " + wifiServiceCallback4);
                if (wifiServiceCallback4 != null) {
                    wifiServiceCallback4.refreshList(fileBeans);
                }
            }
        });
    }

    public void NfsLoadMore(final int nfsFlag) {
        // The page is increased on the caller's thread, and the worker reads it when it runs.
        // Right after a refresh, the first call loads page 2.
        nfsPage++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<FileBean> fileBeans = SqliteMediaOperation.getInstence(context)
                        .SelectNfs(nfsPage, nfsFlag);
                if (wifiServiceCallback4 != null) {
                    wifiServiceCallback4.moreList(fileBeans);
                }
            }
        }).start();
    }

    public void cleanCache() {
        // Cleanup touches the database and disk, so it runs on its own thread.
        MemoryManager memoryManager = new MemoryManager();
        new Thread(memoryManager).start();
    }

    private class MemoryManager implements Runnable {

        List<File> fileList;

        public MemoryManager() {

            // fileList is always null at this point, so a new list is created.
            if (fileList == null) {
                fileList = new ArrayList<>();
            } else {
                fileList.clear();
            }
        }

        public List<File> getList() {
            return fileList;
        }

        @Override
        public void run() {
            // First removes the media rows returned by getDeleteFiles, matched by file name.
            ArrayList<FileBean> beans = SqliteMediaOperation.getInstence(context).getDeleteFiles();
            if (beans != null && beans.size() != 0) {
                for (int i = 0; i < beans.size(); i++) {
                    SqliteMediaOperation.getInstence(context).DeleteItem(beans.get(i).getFileName());
                }
            }
            File mediaDir = new File(BaseStatic.MediaPath);
            File thumbDir = new File(BaseStatic.ThumbPath);
            // Both folder trees feed one list, and a file already listed is skipped.
            fileList = getFiles(mediaDir, fileList);
            LogUtils.i("fileList size 1 ============ " + fileList.size());
            fileList = getFiles(thumbDir, fileList);
            LogUtils.i("fileList size 2 ============ " + fileList.size());

            // Runs after the row deletions above, so files whose rows were just removed are
            // deleted from disk as well.
            CheckFiles(fileList);

        }
    }

    /**
     * Same bulk update that NetState runs on a disconnect. onDestroy calls it on a separate
     * thread.
     */
    public void NfsRelease() {
        SqliteMediaOperation.getInstence(context).UpdataAllNfs(1, 2);
    }
}
