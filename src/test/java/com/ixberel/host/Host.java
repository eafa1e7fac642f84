package com.ixberel.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixberel.detrumdx.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, in one place for the start and the tests: what the phone and the user grant, and the way
 * from the launcher to the screen that shows.
 */
public final class Host {
    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the user grants when asked. */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    /** Plugs the IWT USB unit stand-in into the phone's accessory port; the app finds it when its service starts. */
    public static com.ixberel.stub.usb.IwtUnit attachUsbUnit() {
        return com.ixberel.stub.usb.ShadowUsbAccessoryPort.plug(new com.ixberel.stub.usb.IwtUnit());
    }

    private static com.ixberel.stub.update.UpdateServer update;
    private static boolean updateGiven;

    /** The update server stand-in over the folder; the next start points BaseStatic.NetPath at its document. */
    public static com.ixberel.stub.update.UpdateServer updateServer(File folder) {
        if (update != null) {
            update.stop();
        }
        try {
            update = new com.ixberel.stub.update.UpdateServer(folder);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        updateGiven = true;
        return update;
    }

    /** The firmware version newerUpdates() offers for both devices. */
    public static final String NEWER_FIRMWARE = "1.0.4.20250101120000";

    /**
     * An update server over a new folder holding a newer app (ixberelDX-1.0.2.apk, code one above the installed
     * one) and newer firmware for both devices (IWT-AGS58_DtSysFW.bin, DCAM-H_FpvCamSysFW.bin), with the version
     * document written from them; the next start uses it.
     */
    public static com.ixberel.stub.update.UpdateServer newerUpdates() {
        com.ixberel.stub.update.UpdateServer server =
                updateServer(RuntimeEnvironment.getTempDirectory().create("update").toFile());
        try {
            // the app's and the IWT firmware's MD5s begin with a zero, which the download checks keep
            put(server.file("ixberelDX-1.0.2.apk"), "ixberelDX 1.0.2\n", 2023);
            put(server.file("IWT-AGS58_DtSysFW.bin"), "IWT-AGS58 firmware " + NEWER_FIRMWARE + "\n", 206);
            put(server.file("DCAM-H_FpvCamSysFW.bin"), "DCAM-H firmware " + NEWER_FIRMWARE + "\n", 200);
            new com.ixberel.stub.update.VersionDocument(server)
                    .app("ixberelDX-1.0.2.apk", com.ixberel.base.BaseStatic.appCode + 1, "1.0.2", "ixberelDX 1.0.2 is out")
                    .device("IWT-AGS58", NEWER_FIRMWARE, "IWT-AGS58_DtSysFW.bin", "New IWT-AGS58 firmware")
                    .device("DCAM-H", NEWER_FIRMWARE, "DCAM-H_FpvCamSysFW.bin", "New DCAM-H firmware")
                    .write();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    private static void put(File file, String line, int times) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < times; i++) {
                out.write(line.getBytes("UTF-8"));
            }
        }
    }

    /** Points BaseStatic.NetPath at the update server given for this start, or else at a closed local port. */
    private static void pointNetPath() {
        if (!updateGiven && update != null) {
            update.stop();
            update = null;
        }
        updateGiven = false;
        String base = update != null ? update.url("") : null;
        if (base == null) {
            try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
                base = "http://127.0.0.1:" + closed.getLocalPort() + "/";
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        com.ixberel.base.BaseStatic.NetPath = base + com.ixberel.stub.update.VersionDocument.NAME;
    }

    /**
     * The user opens the info screen ("me" tab, info) and its device section, once its list loaded (it holds the
     * devices that reported a version; with none it never loads).
     */
    public static Activity openInfo(Activity main) {
        main.findViewById(com.ixberel.detrumdx.R.id.rb_me).performClick();
        idle(0);
        main.findViewById(com.ixberel.detrumdx.R.id.ixberel_fans_info).performClick();
        Activity info = follow(main);
        controllers.get(main).pause().stop(); // the screen under it, as the system does
        under.put(info, main);
        android.widget.ListView list = info.findViewById(com.ixberel.detrumdx.R.id.device_list);
        until(() -> list.getAdapter() != null, 5000);
        info.findViewById(com.ixberel.detrumdx.R.id.deviceInfo).performClick();
        idle(0);
        return info;
    }

    /** The user taps the device's row on the info screen; returns the dialog that answers (download offer, or not). */
    public static android.app.Dialog checkFirmware(Activity info, String device) {
        android.widget.ListView list = info.findViewById(com.ixberel.detrumdx.R.id.device_list);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            View view = list.getAdapter().getView(row, null, list);
            List<String> shown = new java.util.ArrayList<>();
            texts(view, shown);
            if (shown.contains(device)) {
                android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                list.performItemClick(view, row, row);
                return dialogAfter(before);
            }
        }
        throw new AssertionError("no row for " + device);
    }

    /**
     * A firmware file downloaded through the update server, as the user gets it: the info screen's row of the
     * device, its download offer taken ("Update"), until the download ended. Returns the info screen; the latest
     * dialog is then its "downloaded" dialog (or the failure one). Needs the device's version reported (its
     * Device_Version row) and newer firmware served (newerUpdates()).
     */
    public static Activity downloadFirmware(Activity main, String device) {
        Activity info = openInfo(main);
        android.app.Dialog offer = checkFirmware(info, device);
        View update = ((android.support.v7.app.AlertDialog) offer).getButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        if (update.getVisibility() != View.VISIBLE) {
            throw new AssertionError("no download offered for " + device);
        }
        update.performClick();
        dialogAfter(offer);
        return info;
    }

    /** Waits for a dialog other than the given one to show, and returns it. */
    public static android.app.Dialog dialogAfter(android.app.Dialog before) {
        until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 10000);
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Starts the launcher activity, lets the welcome animation end and follows to the screen it opens. */
    public static Activity start() {
        grantPermissions();
        return launch();
    }

    /** As start(), on a phone where the app was granted nothing yet. */
    public static Activity launch() {
        HostContext.reset(); // a fresh process: no service of an earlier start (Robolectric calls no custom @Resetter)
        pointNetPath();
        Activity welcome = keep(Robolectric.buildActivity(WelcomeActivity.class)).setup().get();
        idle(3000);
        return follow(welcome);
    }

    /** Brings up the activity that the given one started last, as the system would. */
    public static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("nothing was started from " + from);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity next = keep(Robolectric.buildActivity(cls, intent)).setup().get();
        idle(0);
        return next;
    }

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();
    /** The stopped screen that comes back when the one in front of it closes. */
    private static final Map<Activity, Activity> under = new WeakHashMap<>();

    private static <T extends Activity> ActivityController<T> keep(ActivityController<T> controller) {
        controllers.put(controller.get(), controller);
        return controller;
    }

    /** What the system does with an activity that finished: pauses, stops and destroys it. */
    public static void close(Activity activity) {
        if (!activity.isFinishing()) {
            throw new AssertionError(activity + " did not finish");
        }
        ActivityController<? extends Activity> closing = controllers.remove(activity).pause();
        if (under.containsKey(activity)) {
            controllers.get(under.remove(activity)).restart().resume();
        }
        closing.stop().destroy();
        idle(0);
    }

    /** Another screen comes over the activity for a while: it pauses, and stops too when that screen covers it whole. */
    public static void cover(Activity activity, boolean whole) {
        ActivityController<? extends Activity> controller = controllers.get(activity).pause();
        if (whole) {
            controller.stop();
        }
        idle(0);
    }

    /** The screen over the activity closes: the activity restarts if it was covered whole, and resumes. */
    public static void uncover(Activity activity, boolean whole) {
        ActivityController<? extends Activity> controller = controllers.get(activity);
        if (whole) {
            controller.restart();
        }
        controller.resume();
        idle(0);
    }

    /** The user allows what the activity asked for last; the system hands the result back to it. */
    public static void allowRequested(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(0);
    }

    /** Storage is mounted, as on a phone (the host's default is removed). */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** An installed app whose activity takes a shared image (ACTION_SEND, image/*), as on a phone. */
    public static void installImageShareApp(String packageName, String label) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = packageName;
        info.name = packageName + ".ShareActivity";
        info.nonLocalizedLabel = label;
        info.exported = true;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(new ComponentName(packageName, info.name), filter);
    }

    /** Taps the shown view with the text, or the nearest of its parents that takes taps. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(0);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The camera's network and the phone's saved home network (DCAM camera: the phone's side). */
    public static final String CAMERA_SSID = "DCAM-H_5050", HOME_SSID = "Home";

    public static android.net.wifi.WifiManager wifi() {
        return (android.net.wifi.WifiManager) app().getSystemService(android.content.Context.WIFI_SERVICE);
    }

    /**
     * The phone near the camera: the app's camera flags as in a fresh process, the phone's H.264 decoder (drawing into
     * the TextureView), its media player knowing the app's click sound (else getRingtone gives null), its WiFi
     * on its saved home network; a scan finds home, the camera's network and a weaker second camera; DHCP gives
     * both addresses as 127.0.0.1, where the camera stand-in (DcamCamera) answers.
     */
    public static void cameraPhone() {
        com.ixberel.sportcamera.finals.SportStatic.isLoginPre = false;
        com.ixberel.sportcamera.finals.SportStatic.isDownloading = false;
        com.ixberel.sportcamera.finals.SportStatic.isUpdateDevice = false;
        com.ixberel.base.ServiceStatic.isWifiDeviceConnect = false;
        com.ixberel.stub.camera.PhoneAvcDecoder.register();
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app(),
                android.net.Uri.parse("android.resource://" + app().getPackageName() + "/"
                        + com.ixberel.sportcamera.R.raw.camera_click)), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(120, 0));
        android.net.wifi.WifiConfiguration home = new android.net.wifi.WifiConfiguration();
        home.SSID = "\"" + HOME_SSID + "\"";
        int id = wifi().addNetwork(home);
        shadowOf(wifi()).setScanResults(java.util.Arrays.asList(
                org.robolectric.shadows.ShadowScanResult.newInstance(HOME_SSID, "02:00:00:00:00:01", "[ESS]", -45, 2412),
                org.robolectric.shadows.ShadowScanResult.newInstance(CAMERA_SSID, "02:00:00:00:50:50", "[ESS]", -50, 2437),
                org.robolectric.shadows.ShadowScanResult.newInstance("DCAM-H_0002", "02:00:00:00:00:02", "[ESS]", -85, 2462)));
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.serverAddress = 0x0100007F;
        shadowOf(wifi()).setDhcpInfo(dhcp);
        onNetwork(HOME_SSID, id);
    }

    private static void onNetwork(String ssid, int id) {
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(id);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /**
     * What the OS does once the app enabled a network: leaves the network it is on, joins the enabled one,
     * broadcasting each state (disconnected, obtaining an address, connected; no extra info, as from Android 9 on).
     */
    public static void joinWifi() {
        int id = shadowOf(wifi()).getLastEnabledNetwork().first;
        if (wifi().getConnectionInfo().getNetworkId() != -1) {
            loseWifi();
        }
        for (android.net.wifi.WifiConfiguration config : wifi().getConfiguredNetworks()) {
            if (config.networkId == id) {
                onNetwork(config.SSID.substring(1, config.SSID.length() - 1), id);
            }
        }
        netState(android.net.NetworkInfo.DetailedState.OBTAINING_IPADDR, android.net.NetworkInfo.State.CONNECTING);
        netState(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.NetworkInfo.State.CONNECTED);
    }

    /** The phone loses the WiFi. */
    public static void loseWifi() {
        shadowOf(wifi()).setConnectionInfo(org.robolectric.shadows.ShadowWifiInfo.newInstance());
        netState(android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.NetworkInfo.State.DISCONNECTED);
    }

    private static void netState(android.net.NetworkInfo.DetailedState detailed, android.net.NetworkInfo.State state) {
        app().sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
                android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        detailed, android.net.ConnectivityManager.TYPE_WIFI, 0, true, state)));
        idle(0);
    }

    /** The user taps "enter" on the device tab's DCAM page; returns the list of the WiFi picker that shows. */
    public static android.widget.ListView enterCamera(Activity main) {
        View enter = main.findViewById(com.ixberel.detrumdx.R.id.enter_camera);
        until(() -> enter.getVisibility() == View.VISIBLE, 5000);
        android.widget.PopupWindow before = shadowOf(app()).getLatestPopupWindow();
        enter.performClick();
        until(() -> shadowOf(app()).getLatestPopupWindow() != before, 5000);
        return wifiPicker();
    }

    /** The list of the WiFi picker shown last. */
    public static android.widget.ListView wifiPicker() {
        return shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(com.ixberel.detrumdx.R.id.selectList);
    }

    /** The user picks the network's row in the WiFi picker. */
    public static void pickWifi(android.widget.ListView list, String ssid) {
        for (int row = 0; row < list.getCount(); row++) {
            if (ssid.equals(list.getAdapter().getItem(row))) {
                list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
                idle(0);
                return;
            }
        }
        throw new AssertionError("no row for " + ssid);
    }

    /**
     * From the main screen to the camera's hub, logged in: the phone near the camera (cameraPhone), a fresh camera
     * stand-in switched on (DcamCamera.get()), "enter", its network picked and joined, the login done.
     */
    public static Activity connectCamera(Activity main) {
        cameraPhone();
        com.ixberel.stub.camera.DcamCamera.start();
        pickWifi(enterCamera(main), CAMERA_SSID);
        joinWifi();
        Activity sport = follow(main);
        until(() -> com.ixberel.sportcamera.finals.SportStatic.isLoginPre, 10000);
        return sport;
    }

    /**
     * The camera's card with photos and videos it recorded in DCIM/100MEDIA (CameraCard), served as its NFS export
     * /sdcard at the camera's address 127.0.0.1 (ShadowNFSVideo); returns DCIM/100MEDIA.
     */
    public static File cameraCard(int photos, int videos) {
        File sdcard = RuntimeEnvironment.getTempDirectory().create("sdcard").toFile();
        com.ixberel.stub.nfs.ShadowNFSVideo.serve(sdcard, "127.0.0.1");
        try {
            return com.ixberel.stub.nfs.CameraCard.record(sdcard, photos, videos);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper's work for the given time of the app's clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real threads (database, sockets, HTTP) work while the main looper runs, until the condition holds. */
    public static void until(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in " + timeoutMillis + " ms");
                }
                Thread.sleep(20);
                idle(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets real threads and the main looper work for the given real time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(20);
        }
    }

    /** The texts of the shown TextViews under the view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    /** The activity a dialog was made for. */
    public static android.content.Context owner(android.app.Dialog dialog) {
        android.content.Context context = dialog.getContext();
        while (!(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** The texts of the dialog showing last; none when it is gone. */
    public static List<String> dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** The texts of the shown TextViews under the view, in drawing order. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Writes a picture of the activity's window to the file (needs the native graphics mode). */
    public static void snapshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
