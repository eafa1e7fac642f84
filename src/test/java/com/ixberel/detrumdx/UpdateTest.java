/*
 * Tests of the app and firmware update checks: Host.newerUpdates prepares a server with newer
 * files, report writes a device's version row, and Host.start runs the check at launch, whose
 * dialog Host.dialogAfter waits for. Assertions then read dialog messages, the version table row,
 * the downloaded bytes against the server's file, and the installer intents the app starts.
 * freshStart resets the static download path and the WiFi flag before each test, so each test
 * begins as a new process would.
 */
package com.ixberel.detrumdx;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ixberel.base.BaseStatic;
import com.ixberel.base.ServiceStatic;
import com.ixberel.bean.VersionBean;
import com.ixberel.host.Host;
import com.ixberel.host.HostContext;
import com.ixberel.sqlite.SqliteVersionOperate;
import com.ixberel.stub.update.UpdateServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** App and firmware updates against the update server stand-in, each from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Before
    public void freshStart() {
        // as a new process computes it, under this phone's storage; no camera WiFi joined
        BaseStatic.path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixberel/download";
        ServiceStatic.isWifiDeviceConnect = false;
        HostContext.reset(); // services of an earlier test's app run on otherwise
    }

    @Test
    public void startCheckOffersTheNewerAppAndStoresTheFirmwareData() {
        UpdateServer server = Host.newerUpdates();
        // The row is written before the start, so the launch check fills in its net version,
        // download URL and length from the server.
        report("IWT-AGS58", "1.0.3.20180316121212");
        Activity main = Host.start();
        Dialog offer = Host.dialogAfter(null);
        assertEquals("ixberelDX 1.0.2 is out", message(offer));
        assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
        VersionBean row = SqliteVersionOperate.getInstance(main).Select("IWT-AGS58");
        assertEquals(Host.NEWER_FIRMWARE, row.getNetVersion());
        assertEquals(server.url("IWT-AGS58_DtSysFW.bin"), row.getFilePath());
        assertEquals(server.file("IWT-AGS58_DtSysFW.bin").length(), row.getLength());
    }

    @Test
    public void meTabAndInfoScreenCheckForTheApp() {
        Host.newerUpdates();
        Activity main = Host.start();
        // The launch dialog is dismissed so that later checks must each bring up a new one.
        Dialog atStart = Host.dialogAfter(null);
        atStart.dismiss();
        main.findViewById(R.id.rb_me).performClick();
        Host.idle(0);
        main.findViewById(R.id.ixberel_fans_advice).performClick();
        // The loading view shows while the check runs and is hidden once the offer appears.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading).getVisibility());
        Dialog fromMe = Host.dialogAfter(atStart);
        assertEquals("ixberelDX 1.0.2 is out", message(fromMe));
        assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
        fromMe.dismiss();
        main.findViewById(R.id.ixberel_fans_info).performClick();
        Activity info = Host.follow(main);
        info.findViewById(R.id.app_1).performClick();
        assertEquals("ixberelDX 1.0.2 is out", message(Host.dialogAfter(fromMe)));
    }

    @Test
    public void appDownloadIsCheckedAndHandedToTheInstaller() throws Exception {
        UpdateServer server = Host.newerUpdates();
        Host.start();
        Dialog offer = Host.dialogAfter(null);
        // Accepting the offer starts the download; the install intent is then polled for up to 10
        // s and caught through the one-element array, since a lambda cannot assign a local.
        update(offer);
        Intent[] install = new Intent[1];
        Host.until(() -> (install[0] = nextInstall()) != null, 10000);
        File apk = new File(BaseStatic.path, "ixberelDX-1.0.2.apk");
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(FileProvider.getUriForFile(Host.app(), "com.ixberel.fileprovider", apk), install[0].getData());
        assertArrayEquals(bytes(server.file(apk.getName())), bytes(apk));
        // No file with the .det suffix may be left beside the finished download.
        assertFalse(new File(apk.getPath() + ".det").exists());
        // After settling, no second installer intent may come and no newer dialog may replace the
        // offer.
        Host.settle(300);
        assertNull("installer started twice", nextInstall());
        assertSame("a failure was told", offer, ShadowDialog.getLatestDialog());
    }

    private static Intent nextInstall() {
        // Started intents that are not ACTION_VIEW are taken and dropped; null means the queue
        // emptied without an install.
        for (Intent started; (started = shadowOf(Host.app()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void firmwareIsDownloadedForAnOlderDeviceAndNotOfferedForTheNewest() throws Exception {
        UpdateServer server = Host.newerUpdates();
        Activity main = Host.start();
        // the devices report their versions after the start's check
        report("IWT-AGS58", "1.0.3.20180316121212");
        report("DCAM-H", Host.NEWER_FIRMWARE);
        Activity info = Host.downloadFirmware(main, "IWT-AGS58");
        File firmware = new File(BaseStatic.path, "IWT-AGS58_DtSysFW.bin");
        // After the download the info screen shows the IWT message, and the file's path is kept
        // both in the static field and in the device's row.
        assertEquals(info.getString(R.string.device_update_iwt), message(ShadowDialog.getLatestDialog()));
        assertArrayEquals(bytes(server.file(firmware.getName())), bytes(firmware));
        assertEquals(firmware.getPath(), BaseStatic.deviceLocalPath);
        assertEquals(firmware.getPath(), SqliteVersionOperate.getInstance(info).Select("IWT-AGS58").getLocalFilePath());
        Host.idle(5000);
        // DCAM-H reports the newest firmware, so its check answers maxVersion.
        assertEquals(info.getString(R.string.maxVersion), message(Host.checkFirmware(info, "DCAM-H")));
        // only the screen in front asked: none is left on the main screen when the info screen closes
        info.finish();
        Host.close(info);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && Host.owner(d) == main
                && Host.texts(d.getWindow().getDecorView()).contains(main.getString(R.string.device_download_finish_IWT))));
    }

    @Test
    public void failedChecksDeleteTheFileAndSaySo() throws Exception {
        UpdateServer server = Host.newerUpdates();
        // the app file changes on the server after the document was written, the firmware grows
        damage(server.file("ixberelDX-1.0.2.apk"), false);
        damage(server.file("IWT-AGS58_DtSysFW.bin"), true);
        report("IWT-AGS58", "1.0.3.20180316121212");
        Activity main = Host.start();
        Dialog offer = Host.dialogAfter(null);
        update(offer);
        // The changed app file fails its check: the failure is shown and the downloaded file is
        // removed, and the grown firmware fails in the same way.
        assertEquals(main.getString(R.string.device_file_exception), message(Host.dialogAfter(offer)));
        assertFalse(new File(BaseStatic.path, "ixberelDX-1.0.2.apk").exists());
        Activity info = Host.downloadFirmware(main, "IWT-AGS58");
        assertEquals(info.getString(R.string.device_file_exception), message(ShadowDialog.getLatestDialog()));
        assertFalse(new File(BaseStatic.path, "IWT-AGS58_DtSysFW.bin").exists());
    }

    /** What a device's version report leaves in Device_Version. */
    private static void report(String name, String version) {
        // Only the name and the device version are set on the inserted row.
        VersionBean bean = new VersionBean();
        bean.setName(name);
        bean.setDeviceVersion(version);
        SqliteVersionOperate.getInstance(Host.app()).Insert(bean);
    }

    private static void damage(File file, boolean grow) throws Exception {
        byte[] data = bytes(file);
        // Flipping the lowest bit of the first byte keeps the length but changes the content; with
        // grow the data is written twice, doubling the length. An empty file throws here.
        data[0] ^= 1;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            if (grow) {
                out.write(data);
            }
        }
    }

    /**
     * On the offer dialog the negative button is the one that starts the download.
     */
    private static void update(Dialog offer) {
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private static String message(Dialog dialog) {
        // Reads the text of the dialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }
}
