/*
 * Runs as an Android service that opens a USB accessory, reads its data on a background thread and
 * sends control orders back to it. Each read is classified by DFrame. RTP packets are queued in a
 * Vector for the CodecData thread, which rebuilds frames, hands them to usbServiceCall2 and, while
 * recording, queues them in bufferVector for the RecordMp4 thread that writes an MP4 file and
 * stores it in the media database. Protocol frames go to DProtocol, whose callbacks update an
 * upgrade notification, the device and version tables and the UI callbacks. Connection state is
 * shared through ServiceStatic flags, chiefly isAcceptData and isAccessoryConnect. onCreate only
 * finds the accessory; startAccessory opens it or asks for permission, and startReceive starts the
 * video stream.
 */
package com.ixberel.detrumdata.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.ixberel.DeviceUpdateReceiver;
import com.ixberel.base.BaseFinal;
import com.ixberel.base.BaseStatic;
import com.ixberel.base.ServiceStatic;
import com.ixberel.bean.CodecBean;
import com.ixberel.bean.FileBean;
import com.ixberel.bean.VersionBean;
import com.ixberel.bean.ViewPagerItem;
import com.ixberel.detrumdata.R;
import com.ixberel.detrumdata.jlibrtp.FrameNode;
import com.ixberel.detrumdata.jlibrtp.PktBuffer;
import com.ixberel.detrumdata.jlibrtp.RtpPkt;
import com.ixberel.detrumdata.newd.DFrame;
import com.ixberel.detrumdata.newd.DFrameType;
import com.ixberel.detrumdata.newd.DProtocol;
import com.ixberel.sqlite.SqliteDeviceOperate;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.sqlite.SqliteVersionOperate;
import com.ixberel.utils.MyMethod;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.TapeTimecode;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

public class USBConnetService extends Service {
    private final String TAG = USBConnetService.class.getSimpleName();
    private UsbManager mUSBManager;//usb管理
    private UsbAccessory mAccessory;//usb设备
    private ParcelFileDescriptor mFileDescriptor = null;//传输类
    private FileInputStream mInputStream = null;//文件输入流  主要用于 读取usb中传输过来的数据
    private FileOutputStream mOutputStream = null;//文件输出流 主要用于 向usb发送数据
    /**
     * Used only by the CodecData thread, which adds each RTP packet and pops the oldest rebuilt
     * frame.
     */
    private PktBuffer pktBuffer = new PktBuffer();//rtp解析器

    /**
     * Fed protocol payloads by the reader thread; it reports back through the DprotocolCall set in
     * onCreate and also runs the upgrade check.
     */
    private DProtocol dprotocl = new DProtocol(this);//DProtocol协议

    /**
     * The same action is used for the PendingIntent in startAccessory and for the receiver's
     * filter, so the permission result comes back to UsbReceiver.
     */
    private final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";//USB广播类型
    private final USBConnetService.UsbReceiver mUsbReceiver = new USBConnetService.UsbReceiver();//USB广播

    /**
     * Receives connect, disconnect and version events. On the disconnect paths in startAccessory
     * and the reader, stopSelf runs only when this listener is set.
     */
    private UsbServiceCall1 usbServiceCall1;//接口回调接口 用于 和 界面交互
    private Handler handler = new Handler();//handler用于延时复位搜索标志
    /**
     * 设置接口
     *
     * @param usbServiceCall1
     */
    public void setUsbServiceCall1(UsbServiceCall1 usbServiceCall1) {
        this.usbServiceCall1 = usbServiceCall1;
    }

    /**
     * Receives battery, channel, every rebuilt frame and the recording time. When it is null,
     * CodecData neither previews nor queues frames for recording.
     */
    private UsbServiceCall2 usbServiceCall2;

    public void setUsbServiceCall2(UsbServiceCall2 usbServiceCall2) {
        this.usbServiceCall2 = usbServiceCall2;
    }

    /**
     * Set just before and just after each blocking read; MyTask compares it with the current time
     * to decide whether 5 seconds passed without data.
     */
    private long time;//接受usb数据时刻的当前时间
    /**
     * A new Timer is created for each read and cancelled once the read returns, so a scheduled
     * MyTask runs only while a read stays blocked.
     */
    private Timer timer;//计时器
    private USBConnetService.MyTask myTask;//数据接收超时检测线程

    /**
     * Reset after every successful read, so only consecutive passes with no input stream are
     * counted; the third one ends the connection.
     */
    private int input_null;//连接断开是输入流为空次数
    /**
     * Counts consecutive read exceptions with the same reset and the same limit of three.
     */
    private int read_null;//读取数据异常捕获次数
    /**
     * Queue between the reader thread, which adds RTP packets, and CodecData, which removes them
     * from the front; Vector's methods are synchronized.
     */
    private Vector<CodecBean> vector;
    @Override
    public void onCreate() {
        super.onCreate();
        vector = new Vector<>();
        // The permission action must be registered before startAccessory asks for permission, or
        // the granted result would not reach UsbReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        registerReceiver(mUsbReceiver, filter);//注册USB广播类
        // Cleared again in onDestroy.
        ServiceStatic.isLaunchUsbService = true;
        timer = new Timer();
        BaseStatic.savaInfoToSD("UsbService register broadcast");

        mUSBManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // This receiver gets the "deviceUpdate" broadcasts that deviceUpdate sends when
        // notifications are disabled and, below API 19, in addition to the notification.
        deviceUpdateReceiver = new DeviceUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("deviceUpdate");
        this.registerReceiver(deviceUpdateReceiver, intentFilter);
        //升级时弹出提示框
        dprotocl.setDprotocolCall(new DProtocol.DprotocolCall() {
            @Override
            public void deviceUpdate(int stage) {
                // Notification id 5 is reused, so each upgrade stage replaces the previous one.
                // Only stage 1 creates the builder, so stages 2 to 4 require that stage 1 came first.
                // Stage 4 is posted and then cancelled at once, and any other value only cancels.
                isenable = NotificationManagerCompat.from(USBConnetService.this).areNotificationsEnabled();
                if (isenable) {
                    manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (stage == 1) {
                        builder = new NotificationCompat.Builder(getApplicationContext());
                        builder.setSmallIcon(R.mipmap.ic_launcher);
                        builder.setContentTitle(getResources().getString(R.string.device_loading));
                        builder.setProgress(100, 0, true);
                        builder.setOngoing(true);
                        manager.notify(5, builder.build());

                    } else if (stage == 2) {
                        builder.setContentTitle(getResources().getString(R.string.device_install));
                        builder.setProgress(100, 0, true);
                        builder.setOngoing(true);
                        manager.notify(5, builder.build());

                    } else if (stage == 3) {
                        builder.setContentTitle(getResources().getString(R.string.device_restart));
                        builder.setProgress(100, 0, true);
                        builder.setOngoing(true);
                        manager.notify(5, builder.build());

                    } else if (stage == 4) {
                        builder.setContentTitle(getResources().getString(R.string.device_activate));
                        builder.setProgress(100, 0, true);
                        builder.setOngoing(true);
                        manager.notify(5, builder.build());
                        manager.cancel(5);
                    } else {
                        manager.cancel(5);
                    }
                    // Below API 19 the stage is broadcast as well, so stage 2 on API 18 gives both
                    // a notification and a broadcast with position 2.
                    if (Build.VERSION.SDK_INT < 19) {
                        Intent intent = new Intent("deviceUpdate");
                        intent.putExtra("position", stage);
                        sendBroadcast(intent);
                    }
                } else {
                    Intent intent = new Intent("deviceUpdate");
                    intent.putExtra("position", stage);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void uavInfo(ViewPagerItem version_i) {
                // A returned row id above 0 is reported as success; 0 or a negative id gives
                // onVersion(false). The version row is inserted either way.
                long deviceRowId = SqliteDeviceOperate.getInstance(USBConnetService.this).Insert(version_i);
                VersionBean bean = new VersionBean();
                // saveMp4ToSDCard later compares this name to choose the media type stored with a
                // recording.
                BaseFinal.CurrentDeviceName = version_i.getName();
                bean.setDeviceVersion(version_i.getMsg());
                bean.setName(version_i.getName());
                SqliteVersionOperate.getInstance(USBConnetService.this).Insert(bean);
                if (deviceRowId > 0) {
                    usbServiceCall1.onVersion(true);
                } else {
                    usbServiceCall1.onVersion(false);
                }
            }

            @Override
            public void videoResolution(int width, int height, int fps) {
                //分辨率回调
            }

            @Override
            public void battery(int battery) {
                if (usbServiceCall2 != null)
                    usbServiceCall2.onBattery(battery);
            }

            @Override
            public void channel(int channel) {
                if (usbServiceCall2 != null)
                    usbServiceCall2.onChannel(channel);
            }

            @Override
            public void disconnected() {
                if (usbServiceCall1 != null) {
                    usbServiceCall1.disconnect();
                }
            }
        });
        // Only looks up the accessory; opening it waits for startAccessory or a permission
        // broadcast.
        connectToAccessory();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get this same service instance, so they call its methods and set its
        // callbacks directly.
        return new UsbBinder();
    }

    public class UsbBinder extends Binder {
        public USBConnetService getService() {
            return USBConnetService.this;
        }
    }

    /**
     * Queued as the first order once openAccessory has both streams.
     */
    public void AccessoryAttached() {
        if (threadExecutor == null)
            threadExecutor = Executors.newFixedThreadPool(1);
        usbDataRunnable = new SendUsbDataRunnable();
        BaseStatic.savaInfoToSD("send order Attached 发送连接指令");

        // The generator writes the order into this 255-byte array and returns its length; the
        // runnable then sends that many bytes from offset 0, and a length of 0 sends nothing.
        usbDataRunnable.usbData = new byte[255];
        usbDataRunnable.doffset = 0;
        usbDataRunnable.usbDataLength = DFrame.genDFrameAccessoryAttached(usbDataRunnable.usbData, usbDataRunnable.usbData.length);
        threadExecutor.execute(usbDataRunnable);
    }

    /**
     * Sends the start-video order and starts a new CodecData consumer for the queued RTP packets.
     */
    public void startReceive() {
        if (threadExecutor == null)
            threadExecutor = Executors.newFixedThreadPool(1);
        usbDataRunnable = new SendUsbDataRunnable();
        BaseStatic.savaInfoToSD("send order start 发送开始指令");

        usbDataRunnable.usbData = new byte[255];
        usbDataRunnable.doffset = 0;
        usbDataRunnable.usbDataLength = DFrame.genDFrameStartVideoTrans(usbDataRunnable.usbData, usbDataRunnable.usbData.length);
        // stopReceive stops only the thread held in this field.
        codecData = new CodecData();
        codecData.start();
        threadExecutor.execute(usbDataRunnable);
        ServiceStatic.isStartUsbPreview = true;
    }

    /**
     * Also called from onDestroy before the streams are closed.
     */
    public void stopReceive() {
        // A recording still in progress is stopped; its writer finishes and saves the file.
        if (ServiceStatic.isVideoStart && !ServiceStatic.videoisEnd) {
            BaseStatic.savaInfoToSD("video Exception stop---------停止录像-----");
            stopRecord();
        }
        if (threadExecutor == null)
            threadExecutor = Executors.newFixedThreadPool(1);
        usbDataRunnable = new SendUsbDataRunnable();
        BaseStatic.savaInfoToSD("send order stop 发送停止指令");

        usbDataRunnable.usbData = new byte[255];
        usbDataRunnable.doffset = 0;
        usbDataRunnable.usbDataLength = DFrame.genDFrameStopVideoTrans(usbDataRunnable.usbData, usbDataRunnable.usbData.length);
        threadExecutor.execute(usbDataRunnable);
        // The consumer leaves its loop after its current pass; packets still in the vector stay
        // there.
        if (codecData != null)
            codecData.setStop(true);
        ServiceStatic.isStartUsbPreview = false;
    }

    /**
     * The caller's array is read only when this runnable runs on the send thread; a range with
     * offset plus len past its end sends nothing.
     */
    public void SendToUsb(byte[] data, int offset, int len) {
        if (threadExecutor == null)
            threadExecutor = Executors.newFixedThreadPool(1);
        threadExecutor.execute(new SendUsbDataRunnable(data, len, offset));
    }

    /**
     * Reused across recordings; its isStart flag decides whether startRecord launches a new writer
     * thread.
     */
    private RecordMp4 recordMp4;
    /**
     * Queue of complete frames from CodecData to RecordMp4, which takes them from the front.
     */
    private Vector<ByteBuffer> bufferVector;//录像缓冲区数据集合

    /**
     * CodecData queues frames for recording only while this is true.
     */
    private boolean isRecord;//是否录像

    /**
     * 开始录像
     */
    public void startRecord() {
        if (bufferVector == null)
            bufferVector = new Vector<>();
        // Clearing here keeps frames left from an earlier recording out of the new file.
        bufferVector.clear();
        if (recordMp4 == null)
            recordMp4 = new RecordMp4();
        // isStart stays true until the previous writer has finished saving, so a start call during
        // that time does nothing.
        if (!recordMp4.isStart()) {
            recordMp4.start();
            isRecord = true;
            // stopReceive checks this together with videoisEnd to stop a recording still running.
            ServiceStatic.isVideoStart = true;
            new Thread(recordMp4).start();
        }
    }

    /**
     * 停止录像
     */
    public void stopRecord() {
        if (recordMp4 != null) {
            // Only asks the writer to end: it first drains every frame still queued, then finishes
            // and saves the file. Clearing isRecord stops CodecData from queueing more frames.
            recordMp4.stop();
            isRecord = false;
        }
    }

    /**
     * 开始升级
     */
    public void updataDevice() {
        // The upgrade check runs on its own thread so the caller is not blocked; its progress
        // comes back through deviceUpdate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                dprotocl.dprotocol_check_upgrade();
            }
        }).start();
    }

    /**
     * 第一次连接
     */
    private void connectToAccessory() {
        // Does nothing while a descriptor is already held or the reader is running.
        if (this.mFileDescriptor != null) {
            BaseStatic.savaInfoToSD("UsbService connectToAccessory mFileDescriptor ! = null");
            return;
        }

        if (ServiceStatic.isAcceptData) {
            BaseStatic.savaInfoToSD("UsbService connectToAccessory isAcceptData true");
            return;
        }
        UsbAccessory[] accessories = mUSBManager.getAccessoryList();
        // Only the first accessory is used; a null list leaves mAccessory null, which
        // startAccessory treats as no device.
        mAccessory = accessories == null ? null : accessories[0];
        BaseStatic.savaInfoToSD("UsbService mAccessory = " + mAccessory);
    }

    /**
     * With permission the accessory is opened at once; without it permission is requested; with no
     * accessory the listener is told of a disconnect.
     */
    public void startAccessory() {
        if (mAccessory != null) {//判断既然有数据就说明有usb装置连接了
            if (mUSBManager.hasPermission(mAccessory)) {
                BaseStatic.savaInfoToSD("UsbService isAccessoryConnect is true");
                ServiceStatic.isAccessoryConnect = true;
                openAccessory(mAccessory);
            } else {
                // The user's answer arrives as an ACTION_USB_PERMISSION broadcast, and UsbReceiver
                // opens the accessory when it is granted.
                PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
                mUSBManager.requestPermission(mAccessory, mPendingIntent);
                BaseStatic.savaInfoToSD("UsbService accessory请求权限");

            }
        } else {
            ServiceStatic.isAccessoryConnect = false;
            BaseStatic.savaInfoToSD("UsbService connectToAccessory mAccessory = null");
            if (usbServiceCall1 != null) {
                usbServiceCall1.disconnect();
                stopSelf();
            }
        }
    }

    /**
     * One runnable instance; each successful open starts a new thread running it.
     */
    private FpvDataRun setFpvDataRunnable = new FpvDataRun();
    private Thread setDataThread;

    /**
     * 打开一个arccessorry
     */
    private void openAccessory(UsbAccessory accessory) {
        // Same guards as connectToAccessory, so a second open is refused while a descriptor is
        // held or data is being read.
        if (this.mFileDescriptor != null) {
            BaseStatic.savaInfoToSD("openAccessory mFileDescriptor != null");
            return;
        }
        if (ServiceStatic.isAcceptData) {
            BaseStatic.savaInfoToSD("UsbService openAccessory isAcceptData true");
            return;
        }

        // A null descriptor is only logged, leaving the service unopened.
        this.mFileDescriptor = this.mUSBManager.openAccessory(accessory);
        if (this.mFileDescriptor != null) {
            BaseStatic.savaInfoToSD("openAccessory success");
            this.fd = this.mFileDescriptor.getFileDescriptor();
            // Both streams wrap the same descriptor; closeAccessory closes the streams and then
            // the descriptor.
            this.mInputStream = new FileInputStream(fd);
            this.mOutputStream = new FileOutputStream(fd);
            if (mInputStream != null && mOutputStream != null) {
                // The attached order is queued and isAcceptData set before the reader starts,
                // since the reader's loops end as soon as that flag is false.
                AccessoryAttached();
                ServiceStatic.isAcceptData = true;
                setDataThread = new Thread(setFpvDataRunnable);
                setDataThread.start();
                if (usbServiceCall1 != null)
                    usbServiceCall1.connect();
            } else {
                BaseStatic.savaInfoToSD("openAccessory mInputStream or mOutputStream is null");
                mInputStream = null;
                mOutputStream = null;
                mFileDescriptor = null;
            }
        } else {
            BaseStatic.savaInfoToSD("openAccessory mFileDescriptor is null");
        }
    }

    /**
     * Descriptor taken from mFileDescriptor when the accessory is opened.
     */
    private FileDescriptor fd;

    /**
     * 关闭arccessorry
     */
    public void closeAccessory() {
        // Each close has its own try block so a failure in one still lets the others run. Nulling
        // the fields afterwards lets the open guards pass again and makes the reader see a null
        // input stream.
        BaseStatic.savaInfoToSD("closeAccessory");
        try {
            if (this.mInputStream != null) this.mInputStream.close();
        } catch (IOException e) {

            BaseStatic.savaInfoToSD("close===mInputStream====" + e.getLocalizedMessage() + e.getMessage());
        }
        try {
            if (this.mOutputStream != null) this.mOutputStream.close();
        } catch (IOException e) {

            BaseStatic.savaInfoToSD("close===mOutputStream====" + e.getLocalizedMessage() + e.getMessage());
        }
        try {
            if (this.mFileDescriptor != null) this.mFileDescriptor.close();
        } catch (IOException e) {

            BaseStatic.savaInfoToSD("close===mFileDescriptor====" + e.getLocalizedMessage() + e.getMessage());
        }

        this.mOutputStream = null;
        this.mInputStream = null;
        this.mFileDescriptor = null;
        this.mAccessory = null;
        BaseStatic.savaInfoToSD("close is finally");
    }

    /**
     * usb接收数据类
     */
    private class FpvDataRun implements Runnable {
        /**
         * The inner loop reads until a pass ends with a break; the outer loop starts a new inner
         * pass while isAcceptData is still true.
         */
        @Override
        public void run() {
            input_null = 0;
            read_null = 0;
            while (ServiceStatic.isAcceptData) {
                int readed = 0;
                byte[] buf = null;
                while (ServiceStatic.isAcceptData) {
                    try {
                        if (mInputStream != null) {
                            if (readed == 0) {
                                // readed is reset to 0 after every pass, so each read gets a new
                                // 16384-byte array, and that array is handed on to CodecBean or
                                // DProtocol.
                                buf = new byte[16384];
                            }
                            if (timer == null)
                                timer = new Timer();
                            time = System.currentTimeMillis();
                            if (myTask != null)
                                myTask.cancel();
                            // Watchdog armed just before the blocking read; it fires after 5000
                            // ms.
                            myTask = new MyTask();
                            timer.schedule(myTask, 5000L);
                            readed = mInputStream.read(buf);
                            // The timer is dropped after every read, so the next pass creates a
                            // new Timer and the pending task of this pass never runs.
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                                timer = null;
                                time = System.currentTimeMillis();
                            }
                            if (readed > 0) {
                                // RTP and protocol payloads start 8 bytes into the read, so a read
                                // of 120 bytes passes on 112 bytes.
                                DFrame dframe = new DFrame(buf, readed);
                                switch (dframe.getType()) {// 判断是什么数据
                                    case DFrameType.DFRAME_TYPE_NONE:
                                        BaseStatic.savaInfoToSD("dismiss this package len = " + readed);
                                        break;
                                    case DFrameType.DFRAME_TYPE_RTP://编码
                                        BaseStatic.savaInfoToSD("USBSERVICER receiver codec length = "+readed);
                                        // RTP packets are only queued here; parsing happens on the
                                        // CodecData thread, away from the reads.
                                        CodecBean dataBean = new CodecBean(buf,readed);
                                        vector.add(dataBean);
                                        break;
                                    case DFrameType.DFRAME_TYPE_DPROTOCOL:
                                        dprotocl.dprotocol_input(buf, 8, readed - 8);
                                        break;
                                    default://其他
                                        break;
                                }
                            } else {
                                BaseStatic.savaInfoToSD("UsbService read len <= 0 is " + readed);
                            }
                            // A completed read, even one of length 0 or less, resets both
                            // counters.
                            input_null = 0;
                            read_null = 0;
                            readed = 0;
                            buf = null;
                        } else {
                            input_null++;
                            // The connection is treated as lost on the third consecutive pass with
                            // no input stream. Any running recording is stopped; its writer saves
                            // the file.
                            if (input_null > 2) {
                                if (BaseStatic.videoisLaunch) {
                                    stopRecord();
                                }
                                BaseStatic.savaInfoToSD("input_null == " + input_null + " 开启文件表述符获取InputStream为空");
                                ServiceStatic.isAcceptData = false;
                                ServiceStatic.isAccessoryConnect = false;
                                if (usbServiceCall1 != null) {
                                    usbServiceCall1.disconnect();
                                    stopSelf();
                                }
                            }
                            break;
                        }

                    } catch (Exception e) {
                        BaseStatic.savaInfoToSD("read_null = " + read_null + e.getMessage());
                        // On the third consecutive exception the reader stops just as in the
                        // null-stream case.
                        read_null++;

                        if (read_null > 2) {
                            if (BaseStatic.videoisLaunch) {
                                stopRecord();
                            }
                            BaseStatic.savaInfoToSD("read_null == " + read_null + " 读取数据异常捕获，通常为usb连接断开后发生");
                            ServiceStatic.isAcceptData = false;
                            ServiceStatic.isAccessoryConnect = false;
                            if (usbServiceCall1 != null) {
                                usbServiceCall1.disconnect();
                                stopSelf();
                            }
                        }
                        // Returns to the outer loop, which starts a fresh inner pass while
                        // isAcceptData remains true.
                        break;
                    }
                }
            }
        }
    }

    /**
     * endTime is set in saveMp4ToSDCard and stored with the saved file.
     */
    long startTime, endTime;//录像开始、结束时间

    /**
     * 注册一个usb广播接收者
     */
    public class UsbReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case UsbManager.ACTION_USB_ACCESSORY_DETACHED://usb 断开连接
                    BaseStatic.savaInfoToSD("ACTION_USB_ACCESSORY_DETACHED");
                    // The flag is cleared first, so repeated detach broadcasts are handled only
                    // once.
                    if (ServiceStatic.isAccessoryConnect) {
                        ServiceStatic.isAccessoryConnect = false;
                        UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                        // The streams are closed only when the broadcast carries the accessory.
                        if (accessory != null)
                            closeAccessory();
                        if (usbServiceCall1 != null) {
                            usbServiceCall1.disconnect();
                        }
                        stopSelf();
                    }
                    break;
                case ACTION_USB_PERMISSION://usb权限相关
                    synchronized (this) {
                        mAccessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                        // A refused permission is only logged; the accessory stays closed and no
                        // disconnect is reported.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (mAccessory != null) {
                                ServiceStatic.isAccessoryConnect = true;
                                openAccessory(mAccessory);
                            }
                        } else {
                            BaseStatic.savaInfoToSD("permission is fail");
                        }
                    }
                    break;
                case UsbManager.ACTION_USB_ACCESSORY_ATTACHED://usb 连接
                    BaseStatic.savaInfoToSD("ACTION_USB_ACCESSORY_ATTACHED");
                    break;
                default:
                    break;
            }

        }
    }

    private void saveEnd() {
        // Delegates to saveMp4ToSDCard.
        saveMp4ToSDCard();
    }

    /**
     * Called by the writer thread after finishing the MP4, or at once when no muxer could be
     * created.
     */
    private void saveMp4ToSDCard() {
        endTime = System.currentTimeMillis();
        // Replacing 0 with 25 keeps the division below from failing.
        if (ServiceStatic.recordFps == 0) {
            ServiceStatic.recordFps = 25;
        }
        // Duration in milliseconds is entryNo times 1000 over recordFps; 250 packets at 25 fps
        // give 10000 ms, shown as 00:10.
        String time = MyMethod.getDateTimeByMillisecond(entryNo * 1000L / ServiceStatic.recordFps, "mm:ss");
        BaseStatic.videoisLaunch = false;
        recordFrameCount = 0;
        entryNo = 0;
        ServiceStatic.isVideoStart = false;
        File file = new File(mp4_path);
        if (file.exists()) {
            // Files of 56 bytes or less are deleted; larger ones are stored with type 10, or type
            // 2 for one particular current device name.
            if (file.length() > 56) {
                int type = 10;
                if (BaseFinal.CurrentDeviceName.equals("IWT-AGS58")) {
                    type = 2;
                }
                FileBean fileBean = new FileBean(null, file.getName(), time, file.getPath(), null, file.length(), endTime, 0, type, 0);
                SqliteMediaOperation.getInstence(this).Insert(fileBean);
            } else {
                file.delete();
            }
        }
        // If the accessory went away during recording, the service stops only now, after the file
        // is saved.
        if (!ServiceStatic.isAccessoryConnect) {
            stopSelf();
        }
    }

    private NotificationCompat.Builder builder;
    private DeviceUpdateReceiver deviceUpdateReceiver;
    private NotificationManager manager;
    private boolean isenable;
    /**
     * Names each recording after its start time to the second.
     */
    private static String paserTime(long milliSecond) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return format.format(new Date(milliSecond));

    }

    /**
     * service销毁是关闭的内容，方法
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mUsbReceiver);//关闭广播
        unregisterReceiver(deviceUpdateReceiver);


        // stopReceive runs before the streams are closed, so a running recording is finalized and
        // the stop order is queued; the streams are closed on the send thread after it is written.
        stopReceive();
        if (mAccessory != null)
        {
            // stopReceive has created the executor, and this task runs after the stop order on the
            // same thread, so the order is written before the streams close.
            threadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    closeAccessory();
                }
            });
        }
        ServiceStatic.isLaunchUsbService = false;
        // Cancelling the timer keeps a pending watchdog from firing after the service is gone.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            BaseStatic.savaInfoToSD("onDestroy timer = null");
        }
        if (myTask != null) {
            myTask.cancel();
            myTask = null;
        }
        BaseStatic.savaInfoToSD("UsbService Destroy");
        BaseStatic.RecordToSD();
    }

    /**
     * 用于检测usb输入流接收不到数据时存在的线程
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            long current_time = System.currentTimeMillis();
            if (current_time >= (time + 5000L)) {
                BaseStatic.savaInfoToSD("mInputStream read Timeout 5秒内没有接受到任何数据");
                ServiceStatic.isAcceptData = false;
                ServiceStatic.isAccessoryConnect = false;
                if (usbServiceCall1 != null) {
                    usbServiceCall1.disconnect();
                }
            }
        }
    }

    private ExecutorService threadExecutor;

    private SendUsbDataRunnable usbDataRunnable;

    /**
     * Each control order and each SendToUsb frame has its own runnable. The executor has a single
     * thread, so writes reach the accessory one at a time in submission order.
     */
    class SendUsbDataRunnable implements Runnable {
        public byte[] usbData;//usb需要发送的数据
        public int usbDataLength;//长度
        public int doffset;//偏移量

        public SendUsbDataRunnable() {

        }

        public SendUsbDataRunnable(byte[] data, int len, int offset) {
            usbData = data;
            usbDataLength = len;
            doffset = offset;
        }

        @Override
        public void run() {
            if (mOutputStream != null) {
                try {
                    if (usbDataLength == 0)
                        return;
                    // A range past the array is skipped, e.g. offset 250 with length 10 on the
                    // 255-byte order array.
                    if ((doffset + usbDataLength) > usbData.length)
                        return;
                    byte[] data = new byte[usbDataLength];
                    for (int i = 0; i < usbDataLength; i++) {
                        data[i] = usbData[doffset + i];
                    }
                    if (data == null)
                        return;
                    if (mOutputStream != null) {
                        mOutputStream.write(data, 0, usbDataLength);
                        mOutputStream.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Clearing the fields releases the array once the write is done or skipped.
                    usbData = null;
                    usbDataLength = 0;
                    doffset = 0;
                }
            }
        }
    }

    /**
     * Consumer of the RTP queue: each pass adds at most one packet to pktBuffer and takes at most
     * one rebuilt frame out, which goes to preview and, while recording, to bufferVector.
     */
    class CodecData extends Thread{
        private boolean isStop;
        public void setStop(boolean stop){
            isStop = stop;
        }
        @Override
        public void run() {
            while(!isStop){
                if(vector.size()>0){
                    CodecBean dataBean = vector.remove(0);
                    byte[] buf = dataBean.getData();
                    int readed = dataBean.getLength();
                    BaseStatic.savaInfoToSD("USBSERVICE getLength = "+readed);
                    // The packet starts 8 bytes into the stored read, matching the offset used for
                    // protocol frames.
                    RtpPkt rpp = new RtpPkt(buf, 8, readed - 8);
                    pktBuffer.addPkt(rpp);
                    // Returns null until a frame is complete, so many packets may pass before a
                    // frame comes out.
                    FrameNode frame = pktBuffer.popOldestFrame();
                    if (frame != null){
                        // The buffer is sized by the estimate; getData returns the bytes actually
                        // copied, and frames under 8 bytes are dropped.
                        int est_frame_len = frame.getFrameEstLen();
                        BaseStatic.savaInfoToSD("USBSERVICE est_frame_len = "+est_frame_len);
                        byte[] frame_bytes = new byte[est_frame_len];
                        int leng = frame.getData(frame_bytes, 0, frame_bytes.length);
                        BaseStatic.savaInfoToSD("USBSERVICE getData = "+leng);
                        if(leng >= 8){
                            if (usbServiceCall2 != null) {
                                usbServiceCall2.onUndecodeframeget(frame_bytes, 0, leng);
                                // Recording gets its own exact-length copy, so the wrapped
                                // ByteBuffer ends where the frame ends.
                                byte[] data = new byte[leng];
                                System.arraycopy(frame_bytes, 0, data, 0, leng);
                                if (isRecord) {
                                    // The low five bits of byte 4 give the NAL type. Frames before
                                    // the first type 7 are not recorded, and recordFrameCount stays 0
                                    // until one arrives.
                                    int nal = frame_bytes[4] & 0x1F;
                                    // 录像从SPS帧开始
                                    if (recordFrameCount == 0) {
                                        if (nal == 7) {
                                            bufferVector.add(ByteBuffer.wrap(data));
                                            recordFrameCount++;
                                        }
                                    } else {
                                        bufferVector.add(ByteBuffer.wrap(data));
                                        recordFrameCount++;
                                        // recordFps must be non-zero while recording. With it,
                                        // onRecordTime fires every recordFps frames, which at 25
                                        // fps is at recordFrameCount = 25, 50, 75 and so on.
                                        if (recordFrameCount % ServiceStatic.recordFps == 0) {
                                            usbServiceCall2.onRecordTime(recordFrameCount);
                                        }
                                    }
                                }
                            }else {
                                BaseStatic.savaInfoToSD("callback = null 预览接收界面关闭");
                            }
                        }
                    }
                }else {
                    try {
                        // Idle wait of 20 ms when no packet is queued.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // unTime counts idle passes while isSendSearch is false; after 51 of them,
                    // about one second, isSendSearch is set and reset 5 seconds later through the
                    // handler.
                    if(!isSendSearch)
                        unTime++;
                    if(unTime>50){
                        isSendSearch = true;
                        unTime = 0;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isSendSearch = false;
                            }
                        },5000);
                    }
                }
            }
        }
    }
    /**
     * Set after about one second without packets and cleared 5 seconds later; while set, unTime
     * does not grow.
     */
    boolean isSendSearch;
    int unTime;
    private CodecData codecData;
    /**
     * Set by the writer thread when it opens a file and read by saveMp4ToSDCard.
     */
    String mp4_path;
    /**
     * 视频数据打包线程
     */
    class RecordMp4 implements Runnable {

        /**
         * Channel to the MP4 file; closed after finish, or on failure.
         */
        private SeekableByteChannel file;
        private MP4Muxer muxer;
        /**
         * Created from the first packet written, then reused for the rest of the file.
         */
        private MuxerTrack track;
        /**
         * Stop request; the writer ends only when this is set and the queue is empty.
         */
        private boolean isEnd;
        /**
         * True from start until the file has been saved.
         */
        private boolean isStart;
        public void stop() {
            this.isEnd = true;
        }

        public void start() {
            this.isStart = true;
            this.isEnd = false;
        }

        public boolean isStart() {
            return isStart;
        }

        @Override
        public void run() {
            muxer = null;
            try {
                File dir = new File(BaseStatic.MediaPath);
                if (!dir.exists())
                    dir.mkdirs();
                // One file per recording, named after the time the writer thread starts.
                mp4_path = BaseStatic.MediaPath + "/" + paserTime(System.currentTimeMillis()) + ".mp4";
                file = NIOUtils.writableChannel(new File(mp4_path));
                muxer = MP4Muxer.createMP4MuxerToChannel(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (muxer == null) {
                // Nothing can be written: the recording ends here as at a stop, with no file kept.
                isRecord = false;
                isStart = false;
                saveMp4ToSDCard();
                return;
            }
            // Set again here since saveMp4ToSDCard clears it only at the end.
            isStart = true;
            while (isStart) {
                if(bufferVector != null && bufferVector.size() != 0) {
                    ByteBuffer buffer = bufferVector.remove(0);

                    // Incremented before use, so the first packet has entry number 1.
                    entryNo++;
                    MP4Packet packet;
                    // The low five bits of byte 4, the first NAL header, pick the packet type: 7
                    // gives a KEY packet and any other value gives INTER.
                    int nal = buffer.get(4) & 0x1F;
                    if (nal == 7) {
                        // The timescale is 600, so at 25 fps each packet lasts 24 units and packet
                        // 2 starts at 48; integer division gives 20 at 30 fps.
                        packet = MP4Packet.createMP4Packet(buffer, entryNo * 600 / ServiceStatic.recordFps, 600, 600 / ServiceStatic.recordFps, entryNo, Packet.FrameType.KEY, TapeTimecode.tapeTimecode(entryNo, false, ServiceStatic.recordFps),0, entryNo * 600 / ServiceStatic.recordFps, entryNo);
                    } else {
                        packet = MP4Packet.createMP4Packet(buffer, entryNo * 600 / ServiceStatic.recordFps, 600, 600 / ServiceStatic.recordFps, entryNo, Packet.FrameType.INTER, TapeTimecode.tapeTimecode(entryNo, false, ServiceStatic.recordFps),0, entryNo * 600 / ServiceStatic.recordFps, entryNo);
                    }
                    if (packet == null) {
                        BaseStatic.savaInfoToSD("packet = null");
                    } else {
                        if (track == null) {
                            H264Decoder h264Decoder = new H264Decoder();
                            // Codec metadata is read from the first packet, which is a type 7
                            // frame since CodecData starts recording at one.
                            track = muxer.addVideoTrack(Codec.H264, h264Decoder.getCodecMeta(packet.getData()));
                            BaseStatic.savaInfoToSD("track is create");
                        }
                        try {
                            track.addFrame(packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    // Only when the queue is empty: without a stop request the writer waits 200
                    // ms, so frames queued before a stop are all written first.
                    if(!isEnd) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else{
                        bufferVector.clear();
                        BaseStatic.savaInfoToSD("entryNo = "+entryNo);
                        try {
                            // Writes the MP4 index and closes the file; on failure the channel is
                            // still closed if it is open.
                            muxer.finish();
                            file.close();
                            track = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            muxer = null;
                            if(file.isOpen()) {
                                try {
                                    file.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                                track = null;
                            }
                        }
                        // Resetting both flags lets the next startRecord launch a new writer
                        // thread.
                        isEnd = false;
                        isStart = false;
                        saveMp4ToSDCard();
                        break;
                    }
                }
            }
        }
    }

    /**
     * entryNo counts packets taken for the MP4, while recordFrameCount counts frames queued for
     * recording. Both are reset in saveMp4ToSDCard.
     */
    private int entryNo;
    /**
     * Starts at 0 for each recording, and CodecData queues nothing until a type 7 frame arrives.
     */
    int recordFrameCount;
}
