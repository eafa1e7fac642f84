/*
 * Robolectric tests that drive the app's camera side against a DcamCamera the tests start:
 * scanning for and joining the camera's Wi-Fi, login, live view, photo and video capture, the
 * settings panel, battery and card reports, the refusals without a card, and leaving or losing the
 * network. Each test starts the app through Host and uses Host.idle, until and settle to run the
 * main looper while real threads work. It then checks three things: what the screen shows, how
 * often the camera heard each command (counted by heard), and what the app saved under DCAM_SET or
 * in the media database. cameraOff switches off any camera a test left running.
 */
package com.ixberel.sportcamera;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.KeyEvent;
import android.view.TextureView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.ixberel.base.BaseFinal;
import com.ixberel.base.ServiceStatic;
import com.ixberel.bean.FileBean;
import com.ixberel.fragment.BigImageFragment;
import com.ixberel.host.Host;
import com.ixberel.sportcamera.fragment.OSDFragment;
import com.ixberel.sportcamera.fragment.TVFragment;
import com.ixberel.sportcamera.fragment.XunhuanFragment;
import com.ixberel.sportcamera.finals.SportStatic;
import com.ixberel.sqlite.SqliteDeviceOperate;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.stub.camera.DcamCamera;
import com.ixberel.stub.camera.PhoneAvcDecoder;
import com.ixberel.utils.MyMethod;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    /**
     * Runs after every test; DcamCamera.get() is null when a test never started a camera, hence
     * the check.
     */
    @After
    public void cameraOff() {
        if (DcamCamera.get() != null) {
            DcamCamera.get().off();
        }
    }

    /**
     * Presses the positive button of the most recent dialog and drains the main looper. The cast
     * assumes that dialog is a support AlertDialog and throws otherwise.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
    }

    /**
     * Counts how often the running camera received cmd by scanning its heard() list, e.g. [0x14,
     * 0x15, 0x14] gives 2 for 0x14. DcamCamera.get() is used without a null check, so a camera
     * must have been started.
     */
    private static int heard(int cmd) {
        int n = 0;
        for (int c : DcamCamera.get().heard()) {
            n += c == cmd ? 1 : 0;
        }
        return n;
    }

    @Test
    public void scanAsksForLocationThenListsTheCameraNetworksWithTheirSignal() {
        Activity main = Host.start();
        Host.cameraPhone();
        // Location is denied first so the scan has to ask for it; the confirm and allowRequested
        // below get through that request before any list can appear.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(com.ixberel.detrumdx.R.id.enter_camera).performClick();
        Host.idle(0);
        confirm();
        Host.allowRequested(main);
        // The network list shows in a popup window once scanning ends, so the test waits up to 5 s
        // for a popup to exist.
        Host.until(() -> shadowOf(Host.app()).getLatestPopupWindow() != null, 5000);
        ListView list = Host.wifiPicker();
        // Two camera networks are expected in signal order: row 0 shows CAMERA_SSID and row 1 the
        // weaker network.
        assertEquals(2, list.getCount());
        View strong = list.getAdapter().getView(0, null, list), weak = list.getAdapter().getView(1, null, list);
        assertEquals(Arrays.asList(Host.CAMERA_SSID), Host.texts(strong));
        assertEquals(Arrays.asList("DCAM-H_0002"), Host.texts(weak));
        ImageView rssi = strong.findViewById(com.ixberel.detrumdx.R.id.wifi_rssi);
        assertEquals(View.VISIBLE, rssi.getVisibility());
    }

    @Test
    public void pickingANetworkRetriesOnceThenFailsOrConnectsAndOpensTheHubAtOnceWhenJoined() {
        Activity main = Host.start();
        Host.cameraPhone();
        DcamCamera.start();
        // The weaker network is picked and joinWifi is not called, so the join never completes.
        Host.pickWifi(Host.enterCamera(main), "DCAM-H_0002");
        TextView status = main.findViewById(com.ixberel.detrumdx.R.id.exit);
        // About 2.1 s after the pick the status still reads Connecting…, and about 4.1 s after it
        // reads Connection failed.
        Host.idle(2100);
        assertEquals("Connecting…", status.getText().toString());
        Host.idle(2000);
        assertEquals("Connection failed", status.getText().toString());
        Host.pickWifi(Host.enterCamera(main), Host.CAMERA_SSID);
        // joinWifi completes the pending join, and the main screen then starts the hub, which
        // follow() returns.
        Host.joinWifi();
        Activity hub = Host.follow(main);
        assertTrue(hub instanceof SportActivity);
        assertEquals(View.GONE, status.getVisibility());
        Host.until(() -> SportStatic.isLoginPre, 8000);

        // With the camera joined and logged in, its row reads Connected, and picking it again
        // starts SportActivity straight away.
        ListView list = Host.enterCamera(main);
        assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).contains("Connected"));
        Host.pickWifi(list, Host.CAMERA_SSID);
        assertEquals(SportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginPushesTheStoredSettingsSetsTheClockAndStoresTheReportedFirmware() {
        Activity main = Host.start();
        // These values are saved before connecting; after login the test expects the camera to
        // hold 3 at setting 0x60, 11 at 0x70 and 1 at 0x30.
        MyMethod.saveSingleValue(main, "DCAM_SET", "wb", 3);
        MyMethod.saveSingleValue(main, "DCAM_SET", "exposure", 11);
        MyMethod.saveSelectItem(main, new String[]{"recordPolicy"}, new boolean[]{true});
        Host.connectCamera(main);
        // Login is done once the camera has heard 0x15, 0x94 and 0x64 exactly once each and 0x14
        // at least twice, within 10 s.
        Host.until(() -> heard(0x15) == 1 && heard(0x94) == 1 && heard(0x64) == 1 && heard(0x14) >= 2, 10000);
        DcamCamera camera = DcamCamera.get();
        assertEquals(3, camera.setting(0x60));
        assertEquals(11, camera.setting(0x70));
        assertEquals(1, camera.setting(0x30));
        // The version the camera reports must be stored as the msg of the device row keyed by
        // DcamCamera.NAME; Select returns null until that row exists, hence the first check.
        Host.until(() -> SqliteDeviceOperate.getInstance(main).Select(DcamCamera.NAME) != null
                && DcamCamera.VERSION.equals(SqliteDeviceOperate.getInstance(main).Select(DcamCamera.NAME).getMsg()), 3000);
    }

    @Test
    public void refusedLoginShowsLoginFailedAndLogsOut() {
        Activity main = Host.start();
        Host.cameraPhone();
        // The camera is started with refuse(0x10), and the app must then show Camera login failed
        // and send 0x12 at least once.
        DcamCamera.start().refuse(0x10);
        Host.pickWifi(Host.enterCamera(main), Host.CAMERA_SSID);
        Host.joinWifi();
        Activity hub = Host.follow(main);
        Host.until(() -> Host.dialogTexts().contains("Camera login failed") && heard(0x12) >= 1, 5000);
        confirm();
        // Confirming the failure dialog finishes the hub.
        assertTrue(hub.isFinishing());
    }

    /**
     * Connects, opens the preview from the hub and waits for at least five decoded pictures, so
     * live view is already running when a test gets the activity.
     */
    private static Activity preview() {
        Activity hub = Host.connectCamera(Host.start());
        hub.findViewById(R.id.preview).performClick();
        Activity preview = Host.follow(hub);
        Host.until(() -> PhoneAvcDecoder.pictures.get() >= 5, 8000);
        return preview;
    }

    /**
     * Clicks the view with this id and drains the main looper so the click's posted work has run.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.idle(0);
    }

    @Test
    public void liveViewDecodesTheCameraStreamAndAStallShowsTheTimeoutDialog() {
        Activity preview = preview();
        // The decoder must have seen a 320x240 stream, and the TextureView must hold a frame:
        // HostTextureView returns null from getBitmap until something has been rendered into its
        // surface.
        assertEquals("320x240", PhoneAvcDecoder.size);
        assertNotNull(((TextureView) preview.findViewById(R.id.textureView)).getBitmap());
        // With the camera off the stream stops. Within 6 s the timeout dialog must show and the
        // connected flag must be false, and confirming the dialog finishes the preview.
        DcamCamera.get().off();
        Host.until(() -> Host.dialogTexts().contains("Connection timed out"), 6000);
        assertFalse(ServiceStatic.isWifiDeviceConnect);
        confirm();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void photoAfterTheCountdownShowsTheSnapshotAndStoresTheRowAtTheCameraTime() throws Exception {
        Activity preview = preview();
        DcamCamera camera = DcamCamera.get();
        // Sets the camera's clock; the name the camera gives the photo carries that time, and it
        // is checked against the stored row below.
        camera.clock("20240601123456");
        tap(preview, R.id.gengduo_iv);
        preview.findViewById(R.id.params_fl).findViewById(R.id.djs_tv).performClick();
        Host.idle(0);
        ((GridView) preview.findViewById(R.id.cut_down_gv)).performItemClick(null, 1, 1);
        assertEquals(1, MyMethod.getNum(preview, "DCAM_SET", "cutDown"));
        tap(preview, R.id.cut_down_close);
        tap(preview, R.id.gengduo_iv);
        tap(preview, R.id.camera_iv);
        // One second after the shutter the countdown text is visible and 0x52 has not been heard
        // yet; the camera's file appears only after the countdown.
        Host.idle(1000);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.djs_tv).getVisibility());
        assertEquals(0, heard(0x52));
        Host.until(() -> camera.files().size() == 1, 7000);
        String name = camera.files().get(0);
        Host.until(() -> SqliteMediaOperation.getInstence(preview).SelectSingle(name) != null, 3000);
        FileBean row = SqliteMediaOperation.getInstence(preview).SelectSingle(name);
        // The row's nfsPath is /DCIM/ followed by the camera's file name.
        assertEquals("/DCIM/" + name, row.getNfsPath());
        SimpleDateFormat hms = new SimpleDateFormat("HHmmss");
        hms.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Characters 8 to 13 of the name are compared with the row's fileTime, which is in seconds
        // and so multiplied by 1000, formatted as HHmmss in UTC. For example, a name whose
        // characters 8 to 13 are 123456 needs a fileTime that formats as 123456.
        assertEquals(name.substring(8, 14), hms.format(new Date(row.getFileTime() * 1000)));
        Host.settle(1000);
        // Tapping the snapshot thumbnail must put a BigImageFragment into params_fl_2.
        tap(preview, R.id.pic_1);
        assertTrue(((FragmentActivity) preview).getSupportFragmentManager()
                .findFragmentById(R.id.params_fl_2) instanceof BigImageFragment);
    }

    @Test
    public void recordingShowsTheRunningTimeFromTheStatusAndStoresTheVideoRow() {
        Activity preview = preview();
        DcamCamera camera = DcamCamera.get();
        ((Switch) preview.findViewById(R.id.switch_btn)).setChecked(true);
        tap(preview, R.id.camera_iv);
        TextView time = preview.findViewById(R.id.video_time);
        // With the switch checked the shutter starts recording. The plain string compare works
        // because both sides are mm:ss, so 00:03 or later passes.
        Host.until(() -> time.getText().toString().compareTo("00:03") >= 0, 6000);
        assertEquals(View.VISIBLE, time.getVisibility());
        tap(preview, R.id.camera_iv);
        // A second shutter tap stops recording: the time hides and the camera holds exactly one
        // file.
        Host.until(() -> time.getVisibility() == View.GONE && camera.files().size() == 1, 3000);
        String name = camera.files().get(0);
        Host.until(() -> SqliteMediaOperation.getInstence(preview).SelectSingle(name) != null, 3000);
        assertEquals("/DCIM/" + name, SqliteMediaOperation.getInstence(preview).SelectSingle(name).getNfsPath());
    }

    @Test
    public void recordingTimeCountsFromZeroInAHalfHourZoneAndRunsOnWhenTheUserComesBack() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is swapped to one that is half an hour off whole
        // hours and restored in finally even when the test fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Activity preview = preview();
            ((Switch) preview.findViewById(R.id.switch_btn)).setChecked(true);
            tap(preview, R.id.camera_iv);
            TextView time = preview.findViewById(R.id.video_time);
            // Two to nine seconds in, the time must read 00:02 to 00:09, which shows it counts
            // from zero and is not shifted by the zone's half hour.
            Host.until(() -> time.getText().toString().matches("00:0[2-9]"), 6000);
            String left = time.getText().toString();
            // A window covers the preview for 1.5 s and is taken away; afterwards the time must
            // rise past the value read before.
            Host.cover(preview, true);
            Host.settle(1500);
            Host.uncover(preview, true);
            Host.until(() -> time.getText().toString().compareTo(left) > 0, 3000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aScreenOverTheCountdownLeavesNoCaptureAndTheLiveViewRunsAgainOnReturn() {
        // cutDown is stored as 1 before the preview opens, so the shutter starts a countdown
        // instead of capturing at once.
        MyMethod.saveSingleValue(Host.app(), "DCAM_SET", "cutDown", 1);
        Activity preview = preview();
        tap(preview, R.id.camera_iv);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.djs_tv).getVisibility());
        // The preview is covered while the countdown runs and stays covered for 6 s.
        Host.cover(preview, false);
        Host.idle(6000);
        Host.uncover(preview, false);
        // On return live view must run again, with five more decoded pictures than at this point.
        // The countdown must be hidden, the shutter enabled and the more button visible, and no
        // 0x52 may have been heard.
        int pictures = PhoneAvcDecoder.pictures.get();
        Host.until(() -> PhoneAvcDecoder.pictures.get() >= pictures + 5, 8000);
        assertEquals(View.GONE, preview.findViewById(R.id.djs_tv).getVisibility());
        assertTrue(preview.findViewById(R.id.camera_iv).isEnabled());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.gengduo_iv).getVisibility());
        assertEquals(0, heard(0x52));
    }

    /**
     * Resource id the ImageView's drawable was created from, read through its Robolectric shadow,
     * so icons can be compared by id.
     */
    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Index of the first row whose select icon is select_2, or -1 when no row has it. Each row is
     * built afresh from the adapter, so the result reflects the adapter's current state.
     */
    private static int marked(GridView grid) {
        for (int row = 0; row < grid.getCount(); row++) {
            if (image(grid.getAdapter().getView(row, null, grid).findViewById(R.id.select)) == R.mipmap.select_2) {
                return row;
            }
        }
        return -1;
    }

    /** Opens a setting's grid from the panel (it opens on the camera's answer), picks a row, closes it. */
    private static void pick(Activity preview, int open, int gridId, int current, int row, int close) {
        preview.findViewById(R.id.params_fl).findViewById(open).performClick();
        Host.until(() -> preview.findViewById(gridId) != null, 3000);
        GridView grid = preview.findViewById(gridId);
        // current is the row expected to be marked before picking. The mark moves to the picked
        // row only once the camera confirms, hence the wait.
        assertEquals(current, marked(grid));
        grid.performItemClick(null, row, row);
        Host.until(() -> marked(grid) == row, 3000);
        tap(preview, close);
    }

    @Test
    public void eachSettingIsSentMarkedAsTheCameraConfirmsAndStored() {
        Activity preview = preview();
        DcamCamera camera = DcamCamera.get();
        tap(preview, R.id.gengduo_iv);
        // Each pick gives the panel item, the grid, the row marked beforehand, the row to pick and
        // the close button.
        pick(preview, R.id.wb_tv, R.id.wb_gv, 0, 3, R.id.wb_close);
        pick(preview, R.id.ratios_tv, R.id.ratios_gv, 2, 0, R.id.ratios_close);
        pick(preview, R.id.rate_tv, R.id.code_rate_gv, 0, 2, R.id.code_rate_close);
        preview.findViewById(R.id.params_fl).findViewById(R.id.exposure_tv).performClick();
        Host.until(() -> preview.findViewById(R.id.seeker) != null, 3000);
        SeekBar bar = preview.findViewById(R.id.seeker);
        // Progress 62 is set and the end of a touch delivered; the camera must then hold 11 at
        // 0x70 and the bar must settle at 60.
        bar.setProgress(62);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Host.until(() -> camera.setting(0x70) == 11 && bar.getProgress() == 60, 3000);
        tap(preview, R.id.exp_close);
        // The loop, OSD and TV toggles are clicked once each. The camera must then hold 1 at 0x30,
        // 0x64 and 0x94, and tvMode must be stored as 1.
        for (int toggle : new int[]{R.id.loop_video, R.id.osd_tv, R.id.std_tv}) {
            preview.findViewById(R.id.params_fl).findViewById(toggle).performClick();
        }
        Host.until(() -> camera.setting(0x30) == 1 && camera.setting(0x64) == 1 && camera.setting(0x94) == 1
                && MyMethod.getNum(preview, "DCAM_SET", "tvMode") == 1, 3000);
        assertEquals(Arrays.asList(3, 1, 2), Arrays.asList(camera.setting(0x60), camera.setting(0x38), camera.setting(0x3C)));
        int[] stored = new int[5];
        String[] keys = {"wb", "ratios", "qxd", "exposure", "tvMode"};
        for (int i = 0; i < keys.length; i++) {
            stored[i] = MyMethod.getNum(preview, "DCAM_SET", keys[i]);
        }
        // Stored values are wb 3, ratios 1, qxd 2, exposure 11 and tvMode 1. Ratios was picked at
        // grid row 0 yet is stored as 1, so rows and stored values are not the same numbers.
        assertArrayEquals(new int[]{3, 1, 2, 11, 1}, stored);
        assertArrayEquals(new boolean[]{true, true}, MyMethod.getSelectItem(preview, new String[]{"recordPolicy", "osd"}));
    }

    @Test
    public void batteryAndCardSpaceShowAsTheCameraReportsThem() {
        Activity hub = Host.connectCamera(Host.start());
        DcamCamera camera = DcamCamera.get();
        // card(true, 1000, 950) must bring the space view's private percent field to 95, i.e. 950
        // of 1000.
        camera.card(true, 1000, 950);
        tap(hub, R.id.preview);
        Activity preview = Host.follow(hub);
        View space = preview.findViewById(R.id.space_iv);
        Host.until(() -> (int) ReflectionHelpers.getField(space, "percent") == 95, 5000);
        assertEquals(View.VISIBLE, space.getVisibility());
        View battery = preview.findViewById(R.id.battery_iv);
        // A report of 25 must show battery_40_red and a report of 90 must show batteryIds[4]; 1.6
        // s after that the icon is invisible.
        camera.battery(25);
        Host.until(() -> image(battery) == R.mipmap.battery_40_red && battery.getVisibility() == View.VISIBLE, 3000);
        camera.battery(90);
        Host.until(() -> image(battery) == BaseFinal.batteryIds[4], 3000);
        Host.idle(1600);
        assertEquals(View.INVISIBLE, battery.getVisibility());
    }

    @Test
    public void withoutACardCaptureAndTheFileBrowserAreRefused() {
        Activity hub = Host.connectCamera(Host.start());
        DcamCamera.get().card(false, 0, 0);
        tap(hub, R.id.preview);
        Activity preview = Host.follow(hub);
        // Without a card, opening the preview shows the no-card dialog, and the shutter shows it
        // again.
        Host.until(() -> Host.dialogTexts().contains("No memory card in the device"), 5000);
        confirm();
        tap(preview, R.id.camera_iv);
        assertTrue(Host.dialogTexts().contains("No memory card in the device"));
        confirm();
        tap(hub, R.id.nfsList);
        // the hub's own refusal: the preview over it may show dialogs of its own meanwhile
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && Host.owner(d) == hub
                && Host.texts(d.getWindow().getDecorView()).contains("No memory card in the device")));
        // Drains every activity the hub started; none may be NfsActivity2, and no 0x52 may have
        // reached the camera.
        for (Intent started; (started = shadowOf(hub).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent().getClassName().equals(NfsActivity2.class.getName()));
        }
        assertEquals(0, heard(0x52));
    }

    /**
     * Sends a whole back press, down then up, and then hands the activity to Host.close.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.close(activity);
    }

    @Test
    public void filesOpenLeavingLogsOutTheOldNetworkRejoinsAndLosingWifiReturnsToTheMainScreen() {
        Activity main = Host.start();
        Activity hub = Host.connectCamera(main);
        tap(hub, R.id.nfsList);
        assertEquals(NfsActivity2.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        back(hub);
        // Leaving the hub sends 0x12 once and clears the login flag; after that the 0x14 count
        // must not grow for 2.5 s.
        Host.until(() -> heard(0x12) == 1 && !SportStatic.isLoginPre, 3000);
        int beats = heard(0x14);
        Host.settle(2500);
        assertEquals(beats, heard(0x14));
        // the camera joined already, picked again: its row still hands the network the phone was on before
        Host.pickWifi(Host.enterCamera(main), Host.CAMERA_SSID);
        Activity joined = Host.follow(main);
        Host.until(() -> SportStatic.isLoginPre, 8000);
        back(joined);

        tap(main, com.ixberel.detrumdx.R.id.rb_me);
        tap(main, com.ixberel.detrumdx.R.id.ixberel_fans_advice);
        Host.joinWifi();
        // getSSID returns the name in quotes, so the expected value is HOME_SSID wrapped in
        // quotes.
        assertEquals("\"" + Host.HOME_SSID + "\"", Host.wifi().getConnectionInfo().getSSID());

        tap(main, com.ixberel.detrumdx.R.id.rb_device);
        Host.pickWifi(Host.enterCamera(main), Host.CAMERA_SSID);
        Host.joinWifi();
        Activity again = Host.follow(main);
        Host.until(() -> SportStatic.isLoginPre, 8000);
        // Losing Wi-Fi shows Camera disconnected; confirming it finishes the hub but not the main
        // screen.
        Host.loseWifi();
        assertTrue(Host.dialogTexts().contains("Camera disconnected"));
        confirm();
        assertTrue(again.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void olderPreviewScreenShowsItsLoopOsdAndTvPanelsFromThePopup() {
        // PreviewActivity is built directly, with no camera connected.
        Activity old = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        tap(old, R.id.gengduo_iv);
        View popup = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        // Each row holds the popup item, the radio button that must be checked in its panel, and
        // the icon the item must show afterwards; panels holds the fragment expected in params_fl
        // at the same index.
        int[][] items = {{R.id.loop_video, R.id.loop_rb_1, R.mipmap.xunhuan2}, {R.id.osd_iv, R.id.osd_rb_1, R.mipmap.osd_2},
                {R.id.std_iv, R.id.std_rb_1, R.drawable.video_std_3}};
        Class<?>[] panels = {XunhuanFragment.class, OSDFragment.class, TVFragment.class};
        for (int i = 0; i < items.length; i++) {
            popup.findViewById(items[i][0]).performClick();
            Host.idle(0);
            assertTrue(panels[i].isInstance(((FragmentActivity) old).getSupportFragmentManager()
                    .findFragmentById(R.id.params_fl)));
            assertTrue(((RadioButton) old.findViewById(items[i][1])).isChecked());
            assertEquals(items[i][2], image(popup.findViewById(items[i][0])));
        }
    }
}
