/*
 * Robolectric tests that start the app through the Host helper and drive the main screen as a user
 * would. They cover the bottom tabs, the device carousels and their enter button, and the pages
 * opened from the me tab and the more-devices carousel. They also cover the USB unit's storage
 * prompt and preview, the permission prompts, the order of back presses, and the diagnostic log
 * written on close. Small helpers send back presses, press dialog buttons, collect a view tree's
 * texts and find views.
 */
package com.ixberel.detrumdx;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.ixberel.base.BaseStatic;
import com.ixberel.base.ServiceStatic;
import com.ixberel.bean.FileBean;
import com.ixberel.bean.ViewPagerItem;
import com.ixberel.costomview.MyViewPager;
import com.ixberel.detrumdx.fragment.DeviceFragment;
import com.ixberel.detrumdx.fragment.MediaFragment;
import com.ixberel.detrumdx.fragment.ShopFragment;
import com.ixberel.host.Host;
import com.ixberel.shopping.web.DetailActivity;
import com.ixberel.sportcamera.service.WifiService;
import com.ixberel.sqlite.SqliteDeviceOperate;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.stub.usb.ShadowUsbAccessoryPort;
import com.ixberel.usbdevice.MSPreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs, each from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** What a new process starts without: the accessory flag and the device tab's remembered sub-tab. */
    @After
    public void freshProcess() throws Exception {
        // Static fields keep their values between tests run in one JVM, so each test's changes are
        // undone here.
        ServiceStatic.isAccessoryConnect = false;
        // DeviceFragment.flag is private, so it is reached by reflection. setInt with a null
        // target needs it to be a static int, and if it is renamed, getDeclaredField throws and
        // every teardown fails.
        Field tab = DeviceFragment.class.getDeclaredField("flag");
        tab.setAccessible(true);
        tab.setInt(null, 0);
    }

    @Test
    public void bottomTabsShowTheirFragments() {
        Activity main = Host.start();
        // Host.idle(0) after each click lets the queued fragment switch run before the content
        // container is read.
        main.findViewById(R.id.rb_me).performClick();
        Host.idle(0);
        assertTrue(shown(main) instanceof ShopFragment);
        main.findViewById(R.id.rb_media).performClick();
        Host.idle(0);
        assertTrue(shown(main) instanceof MediaFragment);
        main.findViewById(R.id.rb_device).performClick();
        Host.idle(0);
        assertTrue(shown(main) instanceof DeviceFragment);
    }

    @Test
    public void deviceTabCarouselsAndTheEnterButtonRules() {
        Activity main = ownDevices();
        MyViewPager own = main.findViewById(R.id.my_viewpager);
        View enter = main.findViewById(R.id.enter_camera);
        // The own-devices carousel draws one dot per row of the device table.
        assertEquals(SqliteDeviceOperate.getInstance(main).SelectAll().size(),
                ((ViewGroup) own.findViewById(com.ixberel.base.R.id.banner_points)).getChildCount());
        assertTrue(texts(main).contains("DCAM-H"));
        ViewPagerItem report = new ViewPagerItem(); // as the unit's version report writes it
        report.setName("IWT-AGS58");
        report.setMsg("1.0.4.20250101120000");
        SqliteDeviceOperate.getInstance(main).Insert(report);
        // Clicking the own-devices tab reloads the rows. The updated row's message must appear as
        // the text 1.0.4, not as the whole message.
        main.findViewById(R.id.tv_own_device).performClick();
        Host.until(() -> texts(main).contains("1.0.4"), 5000);
        // Without the accessory flag, the first page is selected, and only that page shows the
        // enter button.
        assertEquals(0, own.getItem());
        assertEquals(View.VISIBLE, enter.getVisibility());
        own.setItem(1);
        Host.idle(0);
        assertEquals(View.INVISIBLE, enter.getVisibility());

        // With the accessory flag set, reopening the tab moves to page 1. The enter button then
        // belongs to that page instead of page 0.
        ServiceStatic.isAccessoryConnect = true;
        main.findViewById(R.id.tv_own_device).performClick();
        Host.until(() -> own.getItem() == 1 && enter.getVisibility() == View.VISIBLE, 5000);
        own.setItem(0);
        Host.idle(0);
        assertEquals(View.INVISIBLE, enter.getVisibility());

        // The more-devices carousel removes the button entirely and has four pages, one dot each.
        main.findViewById(R.id.tv_more_device).performClick();
        Host.idle(0);
        assertEquals(View.GONE, enter.getVisibility());
        MyViewPager more = main.findViewById(R.id.my_viewpager2);
        assertEquals(4, ((ViewGroup) more.findViewById(com.ixberel.base.R.id.banner_points)).getChildCount());
        assertTrue(texts(main).contains("Dynam Gloster Meteor Twin 70mm EDF Jet 4S"));
    }

    @Test
    public void moreDevicesPageOpensItsProductPage() {
        Activity main = ownDevices();
        main.findViewById(R.id.tv_more_device).performClick();
        Host.idle(0);
        ((MyViewPager) main.findViewById(R.id.my_viewpager2)).setItem(2);
        // The pause lets the carousel settle on page 2 before its product name is tapped.
        Host.idle(1000);
        Host.tap(main.getWindow().getDecorView(), "Dynam P-61 Black Widow 1500mm Wingspan");
        // Host.follow returns the activity that main started, here the product page, whose WebView
        // must have loaded that product's address.
        Activity detail = Host.follow(main);
        assertTrue(detail instanceof DetailActivity);
        WebView web = detail.findViewById(com.ixberel.shopping.R.id.detailWeb);
        assertEquals("http://www.vendor.example/Product/view/id/745.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void enteringTheUsbUnitAsksForStorageBeforeItsPreviewAndWarnsWhenItIsGone() {
        // The flag reset and the unplug in finally run even when an assertion fails, so the
        // attached unit never reaches later tests.
        Host.attachUsbUnit();
        try {
            Activity main = Host.launch();
            // The startup dialog is declined first, so the storage prompt checked later comes from
            // the enter button.
            button(DialogInterface.BUTTON_NEGATIVE);
            MyViewPager own = main.findViewById(R.id.my_viewpager);
            View enter = main.findViewById(R.id.enter_camera);
            // The unit's version text, page 1 and a visible button are polled together for up to
            // 10000 ms.
            Host.until(() -> texts(main).contains("1.0.3") && own.getItem() == 1 && enter.getVisibility() == View.VISIBLE, 10000);
            enter.performClick();
            Host.idle(0);
            // Entering first asks for storage. The preview starts only after the positive button
            // and the granted permissions.
            assertTrue(texts(ShadowDialog.getLatestDialog()).contains(main.getString(com.ixberel.base.R.string.sdcard_title)));
            button(DialogInterface.BUTTON_POSITIVE);
            Host.allowRequested(main);
            assertEquals(MSPreviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

            ServiceStatic.isAccessoryConnect = false; // the unit dropped out just before the next tap
            enter.performClick();
            Host.idle(0);
            // With the flag cleared, the same tap shows the USB error dialog instead of opening a
            // preview.
            assertTrue(texts(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.usb_exception)));
        } finally {
            ServiceStatic.isAcceptData = false;
            ShadowUsbAccessoryPort.unplug();
        }
    }

    @Test
    public void theUsbUnitsPageIsShownWhereverItsRowSorts() {
        Host.attachUsbUnit();
        try {
            Activity main = Host.start();
            Host.until(() -> ServiceStatic.isAccessoryConnect && texts(main).contains("IWT-AGS58"), 10000);
            ViewPagerItem camera = new ViewPagerItem(); // a second camera's report, as the WiFi service writes it
            camera.setName("DCAM-X");
            camera.setMsg("1.0.1.20180316121212");
            SqliteDeviceOperate.getInstance(main).Insert(camera);
            List<String> names = new ArrayList<>();
            for (ViewPagerItem row : SqliteDeviceOperate.getInstance(main).SelectAll()) {
                names.add(row.getName());
            }
            // This is the position of the USB unit's row in SelectAll order. Requiring it above 1
            // means at least two rows come before it, so page 1 would be the wrong page.
            int iwt = names.indexOf("IWT-AGS58");
            assertTrue(names.toString(), iwt > 1);
            main.findViewById(R.id.tv_own_device).performClick();
            MyViewPager own = main.findViewById(R.id.my_viewpager);
            View enter = main.findViewById(R.id.enter_camera);
            // The carousel must move to the page at that index and show the button there.
            Host.until(() -> own.getItem() == iwt && enter.getVisibility() == View.VISIBLE, 5000);
        } finally {
            ServiceStatic.isAcceptData = false;
            ShadowUsbAccessoryPort.unplug();
            // The extra camera row is deleted through the application context, so later tests see
            // only the usual rows.
            SqliteDeviceOperate.getInstance(Host.app()).Delete("DCAM-X");
        }
    }

    @Test
    public void meTabRowsOpenTheForumMallAndHomePages() {
        Activity main = Host.start();
        main.findViewById(R.id.rb_me).performClick();
        Host.idle(0);
        // Each row opens a page with a different WebView id, so page takes both the row id and the
        // WebView id.
        assertEquals("http://bbs.vendor.example/forum.php", page(main, R.id.ixberel_fans_forum, com.ixberel.shopping.R.id.forumWeb));
        assertEquals("http://store.vendor.example/", page(main, R.id.ixberel_fans_mall, com.ixberel.shopping.R.id.shopHome));
        assertEquals("http://www.vendor.example/", page(main, R.id.ixberel_main, com.ixberel.shopping.R.id.mainWeb));
    }

    private static String page(Activity main, int row, int web) {
        // Host.follow picks up the activity the click started, and the last URL loaded by its
        // WebView is what gets compared.
        main.findViewById(row).performClick();
        return shadowOf((WebView) Host.follow(main).findViewById(web)).getLastLoadedUrl();
    }

    @Test
    public void permissionPromptsCancelOrLeadToTheirAction() {
        // After Host.newerUpdates, launching shows the storage prompt first, and its negative
        // button must close it.
        Host.newerUpdates();
        Activity main = Host.launch();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask).contains(main.getString(com.ixberel.base.R.string.sdcard_title)));
        button(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());

        main.findViewById(R.id.rb_me).performClick();
        Host.idle(0);
        main.findViewById(R.id.ixberel_fans_advice).performClick();
        Host.idle(0);
        // The advice row shows the loading view while its storage prompt waits. Granting leads to
        // the dialog showing BaseStatic.appNetMessage.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading).getVisibility());
        button(DialogInterface.BUTTON_POSITIVE);
        Host.allowRequested(main);
        Host.until(() -> texts(ShadowDialog.getLatestDialog()).contains(BaseStatic.appNetMessage), 10000);

        main.findViewById(R.id.rb_device).performClick();
        Host.idle(0);
        View enter = main.findViewById(R.id.enter_camera);
        // Entering asks for location. Once that is granted, WifiService must be among the services
        // the application started.
        Host.until(() -> enter.getVisibility() == View.VISIBLE, 5000);
        enter.performClick();
        Host.idle(0);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(main.getString(com.ixberel.base.R.string.location_title)));
        button(DialogInterface.BUTTON_POSITIVE);
        Host.allowRequested(main);
        assertTrue(shadowOf(Host.app()).getAllStartedServices().stream()
                .anyMatch(i -> WifiService.class.getName().equals(i.getComponent().getClassName())));
    }

    @Test
    public void backLeavesEditModeThenTheAlbumThenAsksBeforeClosing() {
        Activity main = Host.start();
        // This is a local video row whose path lies inside BaseStatic.MediaPath. Opening the
        // IWT-AGS58 entry on the media tab lists it.
        SqliteMediaOperation.getInstence(main).Insert(new FileBean(null, "rec.mp4", "00:05",
                BaseStatic.MediaPath + "/rec.mp4", null, 100, 5000, 0, 2, 0));
        main.findViewById(R.id.rb_media).performClick();
        Host.idle(0);
        RecyclerView grid = find(main.findViewById(R.id.refresh_view));
        Host.until(() -> shows(grid, "IWT-AGS58"), 5000);
        Host.tap(grid, "IWT-AGS58");
        Host.until(() -> shows(grid, "rec.mp4"), 5000);
        // A long press on the first cell enters edit mode, which shows the bottom bar.
        grid.getChildAt(0).performLongClick();
        View editBar = main.findViewById(R.id.bottom_local);
        assertEquals(View.VISIBLE, editBar.getVisibility());
        // Each back press unwinds one level, first edit mode and then the album, and neither press
        // shows the exit hint.
        back(main);
        assertEquals(View.GONE, editBar.getVisibility());
        back(main);
        Host.until(() -> shows(grid, "IWT-AGS58") && !shows(grid, "rec.mp4"), 5000);
        assertFalse(texts(main).contains(main.getString(R.string.app_exit)));

        // The third press shows the exit hint. Once the window and the hint's timer have run out,
        // the next press only shows the hint again, and a press right after it finishes the
        // screen.
        back(main);
        assertTrue(texts(main).contains(main.getString(R.string.app_exit)));
        Host.settle(2600); // the window is the phone's real 2.5 s; the hint's own timer runs on the app's clock
        Host.idle(2500);
        assertFalse(texts(main).contains(main.getString(R.string.app_exit)));
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void closingTheMainScreenWritesTheDiagnosticLog() throws Exception {
        Host.mountStorage();
        Activity main = Host.start();
        back(main);
        // The second press falls inside the exit window and finishes the screen before Host.close.
        back(main);
        Host.close(main);
        // The log file under the recode folder is named by today's date in yyyy-MM-dd form.
        File log = new File(BaseStatic.SDCARD_ROOT + "/ixberel/recode/"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        // The onDestroy line may appear after close returns, so the file is polled. The onCreate
        // line must be in the same file.
        Host.until(() -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("MainActivity onDestroy"), 5000);
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("MainActivity onCreate"));
    }

    private static void back(Activity activity) {
        // Both the down and the up event are sent, because activities act on back at key up after
        // a tracked key down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle(0);
    }

    /**
     * Presses a button on the newest dialog, which must be an AppCompat AlertDialog, then lets
     * queued work run.
     */
    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Host.idle(0);
    }

    private static boolean shows(View view, String text) {
        List<String> out = new ArrayList<>();
        Host.texts(view, out);
        return out.contains(text);
    }

    private static RecyclerView find(View view) {
        // A depth-first search that returns the first RecyclerView found, or null when the tree
        // has none. Views that are not ViewGroups skip the loop.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Activity ownDevices() {
        // Waits until the device rows have loaded, shown by the IWT-AGS58 name, so carousel checks
        // see them.
        Activity main = Host.start();
        Host.until(() -> texts(main).contains("IWT-AGS58"), 5000);
        return main;
    }

    private static Fragment shown(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fl_fragments_content);
    }

    /**
     * Text collectors over a window's decor view, one for an activity and one for a dialog.
     */
    static List<String> texts(Activity activity) {
        return texts(activity.getWindow());
    }

    static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow());
    }

    private static List<String> texts(Window window) {
        List<String> out = new ArrayList<>();
        Host.texts(window.getDecorView(), out);
        return out;
    }
}
