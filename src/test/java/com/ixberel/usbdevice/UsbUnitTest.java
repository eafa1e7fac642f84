/*
 * Drives the whole app under Robolectric against a simulated unit attached through a shadow
 * accessory port: connection, live decoding, channel and battery handling, snapshots, MP4
 * recording, firmware push and the ways the link can be lost. Each test begins from freshPhone's
 * reset of the app's static flags and a fresh unit. It reaches its start state through connected()
 * or preview(), which builds on connected(). It then polls with Host.until for screen, database,
 * file or unit state. The unit's fields, above all the orders list it logs, serve as the record of
 * what reached it.
 */
package com.ixberel.usbdevice;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberel.base.BaseFinal;
import com.ixberel.base.BaseStatic;
import com.ixberel.base.ServiceStatic;
import com.ixberel.bean.FileBean;
import com.ixberel.costomview.MyViewPager;
import com.ixberel.fragment.BigImageFragment;
import com.ixberel.detrumdata.service.USBConnetService;
import com.ixberel.host.Host;
import com.ixberel.host.HostContext;
import com.ixberel.sqlite.SqliteDeviceOperate;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.sqlite.SqliteVersionOperate;
import com.ixberel.stub.camera.PhoneAvcDecoder;
import com.ixberel.stub.update.UpdateServer;
import com.ixberel.stub.update.VersionDocument;
import com.ixberel.stub.usb.IwtUnit;
import com.ixberel.stub.usb.ShadowUsbAccessoryPort;
import com.ixberel.utils.MyMethod;
import com.ixberel.wheel.WheelView;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.common.DemuxerTrack;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsbUnitTest {
    /**
     * A new simulated unit for each test; version, orders, fps, channel and firmware are both set
     * up and checked through it.
     */
    private IwtUnit unit;

    @Before
    public void freshPhone() {
        // These static flags outlive any single activity or service, so each test puts them back
        // to the disconnected, not-recording state before the app starts.
        ServiceStatic.isAcceptData = ServiceStatic.isAccessoryConnect = ServiceStatic.isStartUsbPreview = false;
        ServiceStatic.isLaunchUsbService = ServiceStatic.isVideoStart = BaseStatic.videoisLaunch = false;
        ServiceStatic.videoisEnd = true;
        ServiceStatic.recordFps = 0;
        BaseStatic.deviceUsbVersion = null;
        // Points the media folder into a fresh temp tree, so counts such as exactly one file start
        // from nothing; the folder itself is not created here, which lets some tests block it with
        // a plain file.
        BaseStatic.MediaPath = RuntimeEnvironment.getTempDirectory().create("sdcard").resolve("ixberel/cache").toString();
        unit = Host.attachUsbUnit();
        // Registered before any activity starts, so the preview decodes through this stub, whose
        // pictures counter and size the live-view test reads.
        PhoneAvcDecoder.register();
    }

    @After
    public void unplug() {
        ServiceStatic.isAcceptData = false;
        // Detaches the shadow accessory so no link from this test is still open when the next test
        // attaches its unit.
        ShadowUsbAccessoryPort.unplug();
    }

    /** From the start until the unit's version is in and the carousel shows it with "enter". */
    private Activity connected() {
        Activity main = Host.start();
        View enter = main.findViewById(com.ixberel.detrumdx.R.id.enter_camera);
        // All four must hold at once: the stored version, carousel page 1, a visible "enter", and
        // the version's first five characters on screen; for "1.0.9.20180316121212" that prefix is
        // "1.0.9".
        Host.until(() -> unit.version.equals(BaseStatic.deviceUsbVersion) && page(main) == 1
                && enter.getVisibility() == View.VISIBLE
                && Host.texts(main.getWindow().getDecorView()).contains(unit.version.substring(0, 5)), 10000);
        return main;
    }

    /** From the start: the IWT page's "enter", then the preview screen until it shows the unit's video. */
    private MSPreviewActivity preview() {
        Activity main = connected();
        main.findViewById(com.ixberel.detrumdx.R.id.enter_camera).performClick();
        // Host.follow yields the activity the click started, which must be the preview screen for
        // the cast to hold.
        MSPreviewActivity preview = (MSPreviewActivity) Host.follow(main);
        TextureView video = preview.findViewById(R.id.textureView);
        // A non-null bitmap from the TextureView is taken as the first frame being drawn.
        Host.until(() -> video.getBitmap() != null, 20000);
        return preview;
    }

    private static void startRecording(MSPreviewActivity preview) {
        // The mode switch must come before the shutter, because a shutter click on its own takes a
        // snapshot, as the snapshot test shows.
        preview.findViewById(R.id.switch_btn).performClick();
        preview.findViewById(R.id.camera_iv).performClick();
    }

    private static int battery(Activity preview) {
        // Returns the resource id the battery icon's drawable came from, so it can be compared
        // with entries of BaseFinal.batteryIds.
        return shadowOf(((ImageView) preview.findViewById(R.id.battery_state_iv)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectShowsNameAndVersionAndEnter() {
        unit.version = "1.0.9.20180316121212";
        Activity main = connected();
        // The shadow port must have been asked for the accessory exactly once.
        assertEquals(1, ShadowUsbAccessoryPort.asked);
        // the running app finds the unit itself: plugging an accessory in opens no screen
        assertTrue(main.getPackageManager().queryIntentActivities(
                new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED), 0).isEmpty());
        // The first order the unit logs after connecting is 0xF0.
        assertEquals(0xF0, (int) unit.orders.get(0));
        // The version the unit reported is stored under its name in both the device table and the
        // version table.
        assertEquals(unit.version, SqliteDeviceOperate.getInstance(main).Select(unit.name).getMsg());
        assertEquals(unit.version, SqliteVersionOperate.getInstance(main).Select(unit.name).getDeviceVersion());
    }

    @Test
    public void versionReportsInARowKeepTheLink() {
        Activity main = connected();
        for (int i = 0; i < 3; i++) {
            // Three version reports back to back must not be taken as a reconnect: after a settle
            // the link flags stay set and the carousel stays on page 1.
            unit.reportVersion();
        }
        Host.settle(1000);
        assertTrue(ServiceStatic.isAcceptData && ServiceStatic.isLaunchUsbService);
        assertEquals(1, page(main));
    }

    @Test
    public void liveViewDecodesTheUnitsStreamUntilLeft() {
        MSPreviewActivity preview = preview();
        Host.until(() -> PhoneAvcDecoder.pictures.get() >= 10, 20000);
        // The stub decoder's size string must match the unit's stream, in the form width "x"
        // height.
        assertEquals(unit.width + "x" + unit.height, PhoneAvcDecoder.size);
        preview.finish();
        Host.close(preview);
        Host.until(() -> unit.orders.contains(0xF2), 5000);
        // The whole log must be exactly these three orders, so no order may be sent twice by
        // entering or leaving.
        assertEquals(Arrays.asList(0xF0, 0xF1, 0xF2), unit.orders);
    }

    @Test
    public void aStopAndAStartOrderedTogetherBothReachTheUnit() {
        preview();
        // Gets the running service instance so that its receive calls can be made directly.
        USBConnetService service = (USBConnetService) HostContext.bring(new Intent(Host.app(), USBConnetService.class)).get();
        service.stopReceive();
        service.startReceive();
        Host.until(() -> unit.orders.size() >= 4, 5000);
        // A stop followed at once by a start must both be sent, in that order, on top of the three
        // orders from entering and leaving.
        assertEquals(Arrays.asList(0xF0, 0xF1, 0xF2, 0xF1), unit.orders);
    }

    @Test
    public void batteryShownFpsTakenAndLowChargeStopsRecording() {
        MSPreviewActivity preview = preview();
        Host.until(() -> battery(preview) == BaseFinal.batteryIds[3], 5000);
        // The frame rate the unit reports is copied into ServiceStatic.recordFps once the battery
        // report has been shown.
        assertEquals(unit.fps, ServiceStatic.recordFps);
        startRecording(preview);
        // A charge of 15 must raise the low-battery dialog, switch the icon to index 0, hide the
        // timer and mark the recording ended.
        unit.setBattery(15);
        Host.until(() -> Host.dialogTexts().contains(preview.getString(R.string.battery_low)), 5000);
        assertEquals(BaseFinal.batteryIds[0], battery(preview));
        assertEquals(View.GONE, preview.findViewById(R.id.video_time).getVisibility());
        assertTrue(ServiceStatic.videoisEnd);
    }

    @Test
    public void channelShownSetAndSearched() {
        MSPreviewActivity preview = preview();
        TextView current = preview.findViewById(R.id.channel_current);
        // The label starts at the unit's current channel, 23.
        Host.until(() -> current.getText().toString().equals("23"), 5000);
        current.performClick();
        View popup = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        // These wheel positions are expected to come out as channel 51, both on screen and on the
        // unit.
        popup.findViewById(R.id.custom_channel).performClick();
        ((WheelView) popup.findViewById(R.id.dialog_first)).setCurrentItem(4);
        ((WheelView) popup.findViewById(R.id.dialog_second)).setCurrentItem(0);
        popup.findViewById(R.id.dialog_queding).performClick();
        Host.until(() -> current.getText().toString().equals("51"), 5000);
        assertEquals(51, unit.channel);
        current.performClick();
        View search = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        search.findViewById(R.id.search_channel).performClick();
        TextView found = search.findViewById(R.id.current_channel);
        // A search must show the unit's clear channel in the popup and then in the preview's own
        // channel label.
        Host.until(() -> found.getText().toString().equals("" + unit.clearChannel), 5000);
        assertEquals("" + unit.clearChannel, current.getText().toString());
    }

    @Test
    public void channelPopupShowsOnThePreviewCentred() {
        MSPreviewActivity preview = preview();
        preview.findViewById(R.id.channel_current).performClick();
        // Runs the pending main-looper tasks so the popup is laid out before its window params are
        // read.
        Host.idle(0);
        View popup = shadowOf(Host.app()).getLatestPopupWindow().getContentView().getRootView();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) popup.getLayoutParams();
        // Integer arithmetic with height for x and width for y; for a 1080 by 1920 screen that
        // gives x = 960 - 180 = 780 and y = 540 - 240 = 300.
        assertEquals(BaseStatic.SCREEN_HEIGHT / 2 - BaseStatic.SCREEN_WIDTH / 6, at.x);
        assertEquals(BaseStatic.SCREEN_WIDTH / 2 - BaseStatic.SCREEN_HEIGHT / 8, at.y);
    }

    @Test
    public void snapshotSavedListedAndShown() {
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Gives every media source a 300 ms duration with no preparation delay, so the shutter
        // sound can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Collects the shadow of each player as it is created, so the click sound's source can be
        // checked below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        MSPreviewActivity preview = preview();
        preview.findViewById(R.id.camera_iv).performClick();
        Host.until(() -> Host.dialogTexts().contains(preview.getString(R.string.captureSuccess)), 10000);
        File[] shots = new File(BaseStatic.MediaPath).listFiles();
        // Exactly one file must be written, and it must decode as an image of non-zero width.
        assertEquals(1, shots.length);
        assertTrue(BitmapFactory.decodeFile(shots[0].getPath()).getWidth() > 0);
        FileBean row = SqliteMediaOperation.getInstence(preview).SelectSingle(shots[0].getName());
        // The album row must mark the file with local state 2 and record its true size.
        assertEquals(2, row.getIsLocal());
        assertEquals(shots[0].length(), row.getSize());
        Uri click = Uri.parse("android.resource://" + preview.getPackageName() + "/" + R.raw.camera_click);
        // The first player created must be playing the camera_click raw resource.
        assertEquals(DataSource.toDataSource(preview, click), sounds.get(0).getDataSource());
        View thumb = preview.findViewById(R.id.pic_1);
        // The click is repeated inside the poll because the thumbnail may not be filled in yet
        // when it is first tapped.
        Host.until(() -> {
            thumb.performClick();
            return bigImage(preview).isVisible();
        }, 5000);
    }

    @Test
    public void aSnapshotThatCannotBeSavedIsNotShownSaved() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        MSPreviewActivity preview = preview();
        File media = new File(BaseStatic.MediaPath);
        media.getParentFile().mkdirs();
        // A plain file where the media folder should be keeps the snapshot from being written;
        // createNewFile returning true also shows that freshPhone left the path unused.
        assertTrue(media.createNewFile());
        preview.findViewById(R.id.camera_iv).performClick();
        Host.settle(2000);
        // After two seconds no success dialog may have appeared for the failed save.
        assertFalse(Host.dialogTexts().contains(preview.getString(R.string.captureSuccess)));
    }

    /**
     * Finds the attached BigImageFragment, and throws an AssertionError when none is attached.
     */
    private static Fragment bigImage(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BigImageFragment) return f;
        }
        throw new AssertionError("no big image");
    }

    /** The MP4 the recording left, once its row is in the album: its frames must be the unit's, IDRs as sync samples. */
    private List<Packet> recorded(Context context) throws Exception {
        // Waits for one file, recording stopped and an album row for it, since a row alone does
        // not mean the recording flag has cleared.
        Host.until(() -> {
            File[] files = new File(BaseStatic.MediaPath).listFiles();
            return files != null && files.length == 1 && !ServiceStatic.isVideoStart
                    && SqliteMediaOperation.getInstence(context).SelectSingle(files[0].getName()) != null;
        }, 15000);
        File mp4 = new File(BaseStatic.MediaPath).listFiles()[0];
        FileBean row = SqliteMediaOperation.getInstence(context).SelectSingle(mp4.getName());
        assertEquals(2, row.getIsLocal());
        assertEquals(mp4.length(), row.getSize());
        // Reads the MP4 back with jcodec's demuxer and takes its video track.
        DemuxerTrack track = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getVideoTrack();
        List<Packet> frames = new ArrayList<>();
        for (Packet p; (p = track.nextFrame()) != null; ) {
            frames.add(p);
            // Byte 4 follows the 4-byte length prefix, and its low five bits give the NAL type;
            // for example 0x65 & 0x1F = 5.
            int nal = p.getData().get(4) & 0x1F;
            // A sample must be a sync sample exactly when it starts with NAL type 7 or 5.
            assertEquals(p.isKeyFrame(), nal == 7 || nal == 5);
        }
        // The stored duration must match the frame count at the unit's rate; for example 60 frames
        // at 30 fps gives 2000 ms, shown as "00:02".
        assertEquals(MyMethod.getDateTimeByMillisecond(frames.size() * 1000L / unit.fps, "mm:ss"), row.getTime());
        return frames;
    }

    @Test
    public void recordingStartedTimedAndStoppedGivesAPlayableMp4() throws Exception {
        MSPreviewActivity preview = preview();
        startRecording(preview);
        TextView time = preview.findViewById(R.id.video_time);
        Host.until(() -> time.getText().toString().equals("00:02"), 20000);
        preview.findViewById(R.id.camera_iv).performClick();
        List<Packet> frames = recorded(preview);
        // Two seconds on the timer must have yielded at least two seconds' worth of frames,
        // starting with a key frame.
        assertTrue(frames.size() >= 2 * unit.fps);
        assertTrue(frames.get(0).isKeyFrame());
    }

    @Test
    public void leavingThePreviewWhileRecordingFinishesTheMp4() throws Exception {
        MSPreviewActivity preview = preview();
        startRecording(preview);
        Host.until(() -> "00:01".equals(((TextView) preview.findViewById(R.id.video_time)).getText().toString()), 20000);
        // Leaving at one second must still close the MP4 with at least one second of frames.
        preview.finish();
        Host.close(preview);
        assertTrue(recorded(preview).size() >= unit.fps);
    }

    @Test
    public void aRecordingThatCannotBeWrittenEndsAndTheNextIsSaved() throws Exception {
        MSPreviewActivity preview = preview();
        File media = new File(BaseStatic.MediaPath);
        media.getParentFile().mkdirs();
        // A blocker file where the media folder should be makes the first recording fail; the test
        // waits until the recording flag falls.
        assertTrue(media.createNewFile());
        startRecording(preview);
        Host.until(() -> !ServiceStatic.isVideoStart, 10000);
        View button = preview.findViewById(R.id.camera_iv);
        button.performClick();
        // The blocker is removed between the two clicks, so only the recording started after its
        // removal can write; the third click stops that recording.
        assertTrue(media.delete());
        button.performClick();
        Host.until(() -> "00:01".equals(((TextView) preview.findViewById(R.id.video_time)).getText().toString()), 20000);
        button.performClick();
        assertTrue(recorded(preview).size() >= unit.fps);
    }

    @Test
    public void firmwareDownloadedIsPushedToTheUnitStageByStageEachPushFromItsStart() throws Exception {
        // Publishes a newer firmware whose file is read back later to compare bytes.
        UpdateServer server = Host.newerUpdates();
        File firmware = server.file("IWT-AGS58_DtSysFW.bin");
        // Notifications are turned off on the shadow manager while the download runs.
        shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        Activity info = Host.downloadFirmware(connected(), unit.name);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.until(() -> unit.firmware != null, 20000);
        // The unit must receive the downloaded file byte for byte and then report the newer
        // version.
        assertArrayEquals(Files.readAllBytes(firmware.toPath()), unit.firmware);
        assertEquals(Host.NEWER_FIRMWARE, unit.version);
        TextView stage = info.findViewById(com.ixberel.detrumdx.R.id.device_update_info);
        Host.until(() -> stage.getText().toString().equals(info.getString(R.string.device_activate)), 5000);
        // The stage text must reach "activate" and the local firmware copy must be gone.
        assertFalse(new File(BaseStatic.deviceLocalPath).exists());

        // a newer, smaller firmware pushed on the same connection goes from its own start
        byte[] smaller = Arrays.copyOf(Files.readAllBytes(firmware.toPath()), 5000);
        // A 5000-byte copy with its first byte flipped differs from the first image in both length
        // and content, so a push that resumed from the earlier offset could not match.
        smaller[0] ^= 1;
        Files.write(firmware.toPath(), smaller);
        // Republishes the version document with a higher app code and a newer device version that
        // points to the changed file.
        new VersionDocument(server).app("ixberelDX-1.0.2.apk", BaseStatic.appCode + 1, "1.0.2", "")
                .device(unit.name, "1.0.5.20260101120000", firmware.getName(), "").write();
        Host.idle(5000);
        // The second push runs through two dialogs, and each is answered with its negative button.
        Dialog offer = Host.checkFirmware(info, unit.name);
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((AlertDialog) Host.dialogAfter(offer)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.until(() -> Arrays.equals(smaller, unit.firmware), 20000);
        assertEquals("1.0.5.20260101120000", unit.version);
    }

    private static int page(Activity main) {
        // Returns the index of the carousel page now shown.
        return ((MyViewPager) main.findViewById(com.ixberel.detrumdx.R.id.my_viewpager)).getItem();
    }

    /** The service stopped, the carousel is back on its first page (DCAM-H, whose "enter" shows). */
    private static void assertDisconnected(Activity main) {
        View enter = main.findViewById(com.ixberel.detrumdx.R.id.enter_camera);
        // Fifteen seconds lets the silence test's five seconds without data run out before the
        // check fails.
        Host.until(() -> !ServiceStatic.isLaunchUsbService && page(main) == 0 && enter.getVisibility() == View.VISIBLE,
                15000);
    }

    @Test
    public void unplugStopsTheServiceAndTheCarouselReturnsToItsFirstPage() {
        Activity main = connected();
        ShadowUsbAccessoryPort.unplug();
        assertDisconnected(main);
    }

    @Test
    public void closingTheAppTellsTheUnitToStop() {
        Activity main = connected();
        main.finish();
        Host.close(main);
        // Closing the main screen must send the 0xF2 order to the unit.
        Host.until(() -> unit.orders.contains(0xF2), 5000);
    }

    @Test
    public void unplugWhileRecordingClosesThePreviewOnceTheMp4IsFinished() throws Exception {
        MSPreviewActivity preview = preview();
        startRecording(preview);
        Host.until(() -> "00:02".equals(((TextView) preview.findViewById(R.id.video_time)).getText().toString()), 20000);
        ShadowUsbAccessoryPort.unplug();
        // The preview must close by itself after the unplug, and the MP4 it leaves must still hold
        // at least two seconds of frames.
        Host.until(preview::isFinishing, 15000);
        assertTrue(recorded(preview).size() >= 2 * unit.fps);
    }

    @Test
    public void unitsLinkLostMessageDisconnects() {
        Activity main = connected();
        // The unit's own link-lost message must bring the app to the same disconnected state as an
        // unplug.
        unit.linkLost();
        assertDisconnected(main);
    }

    @Test
    public void fiveSecondsOfSilenceDisconnect() {
        Activity main = connected();
        // The unit stops sending, and the disconnect must follow from silence alone.
        unit.silent = true;
        assertDisconnected(main);
    }

    @Test
    public void uavPreviewShowsTheChosenOverlaysAndItsLockPanel() {
        Activity main = connected();
        // Through the settings screen on the "me" tab, the battery and video overlays are switched
        // on, while the channel overlay is left off.
        main.findViewById(com.ixberel.detrumdx.R.id.rb_me).performClick();
        Host.idle(0);
        main.findViewById(com.ixberel.detrumdx.R.id.detrume_me_settings).performClick();
        Activity settings = Host.follow(main);
        settings.findViewById(com.ixberel.detrumdx.R.id.state_batter).findViewById(com.ixberel.detrumdx.R.id.switch1).performClick();
        settings.findViewById(com.ixberel.detrumdx.R.id.state_video).findViewById(com.ixberel.detrumdx.R.id.switch1).performClick();
        // The UAV preview is built directly instead of being reached through the carousel.
        UAVPreviewActivity uav = Robolectric.buildActivity(UAVPreviewActivity.class).setup().get();
        uav.findViewById(R.id.textureView).performClick();
        // The first tap on the video must start the USB preview.
        Host.until(() -> ServiceStatic.isStartUsbPreview, 5000);
        assertEquals(View.VISIBLE, uav.findViewById(R.id.battery_state_iv).getVisibility());
        assertEquals(View.VISIBLE, uav.findViewById(R.id.video_state).getVisibility());
        // Only the overlays chosen in settings show, so the channel label stays hidden.
        assertEquals(View.GONE, uav.findViewById(R.id.channel_current).getVisibility());
        // A second tap brings up the lock button.
        uav.findViewById(R.id.textureView).performClick();
        View lock = uav.findViewById(R.id.lock_iv);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        Host.idle(0);
        CompoundButton channel = uav.findViewById(R.id.channel_cb);
        // The lock opens a panel whose checkboxes reflect settings, such as battery being checked.
        assertTrue(channel.isShown() && ((CompoundButton) uav.findViewById(R.id.battery_cb)).isChecked());
        channel.performClick();
        assertEquals(View.VISIBLE, uav.findViewById(R.id.channel_current).getVisibility());
        // Checking channel in the panel shows the label at once and saves the choice, which
        // getSelectItem reads back as true.
        assertTrue(MyMethod.getSelectItem(uav, new String[]{"channel"})[0]);
        Host.idle(5000);
        // After five idle seconds the extra idle(0) drains whatever was posted when they ran out,
        // and by then the lock and the panel must be hidden.
        Host.idle(0);
        assertEquals(View.GONE, lock.getVisibility());
        assertFalse(channel.isShown());
    }
}
