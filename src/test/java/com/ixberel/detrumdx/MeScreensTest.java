/*
 * Robolectric tests of the me tab's screens. Settings switches and camera options must still be
 * set when the screen opens again, and the share list must list apps taking an image and keep a
 * removed tick in the share table. The info screen must show sizes, clear cache and media and list
 * device versions, and its app check must come after the storage prompt. The open helper reaches
 * each screen from the me tab, and the others press dialog buttons, find rows and write test
 * files.
 */
package com.ixberel.detrumdx;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;

import com.ixberel.ShareSettingActivity;
import com.ixberel.base.BaseStatic;
import com.ixberel.base.ServiceStatic;
import com.ixberel.bean.FileBean;
import com.ixberel.bean.ShareBean;
import com.ixberel.bean.VersionBean;
import com.ixberel.costomview.InfoShow;
import com.ixberel.costomview.StateShow;
import com.ixberel.host.Host;
import com.ixberel.host.LocalMedia;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.sqlite.SqliteShareOperate;
import com.ixberel.sqlite.SqliteVersionOperate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The "me" tab's settings, share-target and info screens, each reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {
    /**
     * The six switch rows. Each starts off and is turned on through its inner switch.
     */
    private static final int[] SWITCHES = {R.id.state_batter, R.id.state_channel, R.id.state_video,
            R.id.state_capture, R.id.loop_video, R.id.osd};
    /** Each camera option's header, then the choice tapped in its group. */
    private static final int[][] OPTIONS = {{R.id.qxd_setting, R.id.qxd_good}, {R.id.wb_setting, R.id.wb_cloudy},
            {R.id.exposure_setting, R.id.exposure_5}, {R.id.ratio_setting, R.id.ratios_3},
            {R.id.cutDown_setting, R.id.curDown_2}, {R.id.std_setting, R.id.std_2}};

    @Test
    public void settingsAreSavedAndShownAgainOnTheNextOpening() {
        Activity main = Host.start();
        Activity settings = open(main, R.id.detrume_me_settings);
        for (int id : SWITCHES) {
            assertFalse(((StateShow) settings.findViewById(id)).getSwitch());
            settings.findViewById(id).findViewById(com.ixberel.base.R.id.switch1).performClick();
        }
        // The camera option rows are tapped only after dcam_setting is clicked.
        settings.findViewById(R.id.dcam_setting).performClick();
        for (int[] option : OPTIONS) {
            settings.findViewById(option[0]).performClick();
            settings.findViewById(option[1]).performClick();
        }
        // Going back and closing the screen ends it before the second opening, so what shows there
        // must come from saved state.
        settings.onBackPressed();
        Host.close(settings);

        Activity again = open(main, R.id.detrume_me_settings);
        for (int id : SWITCHES) {
            // Each switch must now be on, and each tapped choice checked.
            assertTrue(((StateShow) again.findViewById(id)).getSwitch());
        }
        for (int[] option : OPTIONS) {
            assertTrue(((RadioButton) again.findViewById(option[1])).isChecked());
        }
    }

    @Test
    public void shareTargetsAreTheAppsTakingAnImageAndATickIsKept() {
        // Two apps that take an image, so the share list has a Mail row and a Chat row.
        Host.installImageShareApp("com.example.mail", "Mail");
        Host.installImageShareApp("com.example.chat", "Chat");
        Activity main = Host.start();
        Activity settings = open(main, R.id.detrume_me_settings);
        ListView list = shareTargets(settings);
        // Mail is ticked without being touched. Tapping Chat removes its tick, so the rows
        // SelectAll(1) returns name Mail but not Chat.
        assertTrue(row(list, "Mail").isChecked());
        row(list, "Chat").performClick();
        List<String> chosen = new ArrayList<>();
        for (ShareBean bean : SqliteShareOperate.getInstence(main).SelectAll(1)) {
            chosen.add(bean.getName());
        }
        assertTrue(chosen.contains("Mail") && !chosen.contains("Chat"));
        // Opening the list again from settings must show Chat still unticked.
        assertFalse(row(shareTargets(settings), "Chat").isChecked());
    }

    private static ListView shareTargets(Activity settings) {
        settings.findViewById(R.id.share_setting_show).performClick();
        Activity share = Host.follow(settings);
        assertTrue(share instanceof ShareSettingActivity);
        ListView list = share.findViewById(com.ixberel.base.R.id.shareList);
        // The rows load after the screen opens, so the test waits up to 5000 ms for both.
        Host.until(() -> row(list, "Mail") != null && row(list, "Chat") != null, 5000);
        return list;
    }

    /**
     * Searches only the rows laid out as list children. It returns that row's app_select switch,
     * or null when no child shows the name.
     */
    private static Switch row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            Host.texts(list.getChildAt(i), texts);
            if (texts.contains(name)) {
                return list.getChildAt(i).findViewById(com.ixberel.base.R.id.app_select);
            }
        }
        return null;
    }

    @Test
    public void infoScreenShowsVersionSizesAndDevicesAndCleansUp() throws Exception {
        Activity main = Host.start();
        LocalMedia.folders();
        // A 2500-byte cache file, plus a 1500-byte video with a 600-byte thumbnail. The cache row
        // and the media row must each read 2Kb.
        write(new File(main.getCacheDir(), "page.cache"), 2500);
        File video = write(new File(BaseStatic.MediaPath, "rec.mp4"), 1500);
        File thumb = write(new File(BaseStatic.ThumbPath, "rec.jpg"), 600);
        SqliteMediaOperation.getInstence(main).Insert(new FileBean(null, "rec.mp4", "00:05", video.getPath(),
                thumb.getPath(), 1500, 5000, 0, 2, 0));
        // A version row whose net version is newer than its device version, for the device list
        // checked at the end.
        VersionBean reported = new VersionBean();
        reported.setName("IWT-AGS58");
        reported.setDeviceVersion("1.0.3.20180316121212");
        reported.setNetVersion("1.0.4.20250101120000");
        SqliteVersionOperate.getInstance(main).Insert(reported);

        Activity info = open(main, R.id.ixberel_fans_info);
        InfoShow cache = info.findViewById(R.id.cache_info);
        InfoShow media = info.findViewById(R.id.data_info);
        Host.until(() -> "2Kb".equals(shown(cache)) && "2Kb".equals(shown(media)), 5000);
        // The app row must show the package's versionName.
        assertEquals(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName,
                shown(info.findViewById(R.id.app_1)));

        // cleanCache is clicked before the row buttons, and each clear is polled until its row
        // reads 0b.
        info.findViewById(R.id.cleanCache).performClick();
        cache.findViewById(com.ixberel.base.R.id.info_btn).performClick();
        Host.until(() -> "0b".equals(shown(cache)), 5000);
        media.findViewById(com.ixberel.base.R.id.info_btn).performClick();
        Host.until(() -> "0b".equals(shown(media)), 5000);
        // Clearing media must delete both files and the media table's row.
        assertFalse(video.exists() || thumb.exists());
        assertTrue(SqliteMediaOperation.getInstence(main).SelectLocal(1, 2).isEmpty());

        info.findViewById(R.id.deviceInfo).performClick();
        Host.idle(0);
        ListView devices = info.findViewById(R.id.device_list);
        // Passes only when the row naming IWT-AGS58 shows its device version and a visible update
        // control. Returning there skips the failure below.
        for (int i = 0; i < devices.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            Host.texts(devices.getChildAt(i), texts);
            if (texts.contains("IWT-AGS58")) {
                assertTrue(texts.contains("1.0.3.20180316121212"));
                assertTrue(devices.getChildAt(i).findViewById(com.ixberel.base.R.id.update).isShown());
                return;
            }
        }
        throw new AssertionError("IWT-AGS58 not listed");
    }

    @Test
    public void infoScreensStoragePromptLeadsToTheAppCheckOnceAllowed() {
        Host.newerUpdates();
        // The WiFi device flag is cleared before launch.
        ServiceStatic.isWifiDeviceConnect = false;
        Activity main = Host.launch();
        // The startup storage prompt is declined first, so the prompt answered below is the one
        // raised by the app check.
        button(DialogInterface.BUTTON_NEGATIVE);
        Activity info = open(main, R.id.ixberel_fans_info);
        info.findViewById(R.id.appInfo).performClick();
        info.findViewById(R.id.app_1).performClick();
        Host.idle(0);
        button(DialogInterface.BUTTON_POSITIVE);
        // After granting, the app check must end in the dialog showing BaseStatic.appNetMessage,
        // polled for up to 10000 ms.
        Host.allowRequested(info);
        Host.until(() -> {
            List<String> texts = new ArrayList<>();
            Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
            return texts.contains(BaseStatic.appNetMessage);
        }, 10000);
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Host.idle(0);
    }

    private static String shown(InfoShow row) {
        return ((android.widget.TextView) row.findViewById(com.ixberel.base.R.id.info)).getText().toString();
    }

    private static File write(File file, int bytes) throws IOException {
        // Creates any missing folders, then writes the given number of zero bytes.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * Reaches each screen from the me tab and returns the activity that main started.
     */
    private static Activity open(Activity main, int row) {
        main.findViewById(R.id.rb_me).performClick();
        Host.idle(0);
        main.findViewById(row).performClick();
        return Host.follow(main);
    }
}
