/*
 * Robolectric tests of the screen that lists the files on the camera's card, opened from the hub.
 * They cover listing newest first with load-more and pull-to-refresh, photo caching, video
 * thumbnails and durations, opening photos and videos, download with resume and cancel, delete and
 * selection, and firmware written to the camera. Host.cameraCard fills the card folder that the
 * tests compare the screen against. show and open connect, tap the files tile and keep the screen
 * in nfs and its RecyclerView in grid. newProcess resets app singletons and flags before each
 * test, and cameraOff stops the camera after it; step runs the main looper one task at a time so
 * states between two tasks can be caught.
 */
package com.ixberel.sportcamera;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberel.base.BaseStatic;
import com.ixberel.host.Host;
import com.ixberel.host.HostTextureView;
import com.ixberel.host.LocalMedia;
import com.ixberel.myijkplayer.widget.media.MyVideoView;
import com.ixberel.sportcamera.finals.SportStatic;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.stub.camera.DcamCamera;
import com.ixberel.stub.update.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NfsJobsTest {
    /**
     * Folder returned by Host.cameraCard, read as the camera card's contents; nfs and grid are set
     * by show().
     */
    private File card;
    private Activity nfs;
    private RecyclerView grid;

    /** The app's singletons and paths as in a new process on this phone. */
    @Before
    public void newProcess() throws Exception {
        // Sets the static instance fields of these three app classes to null by reflection, so
        // each test builds them against its own app. The field names are looked up as strings, so
        // renaming the fields breaks this.
        for (String[] single : new String[][]{{"sportcamera.nfsnet.NfsRequestManager", "nfsRequestManager"},
                {"sqlite.SqliteMediaOperation", "sqliteMediaOperation"}, {"sqlite.SqliteHelper", "helper"}}) {
            Field field = Class.forName("com.ixberel." + single[0]).getDeclaredField(single[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // isGetFiles is static and could still be true from an earlier test, which would let
        // settle() pass before the list was read.
        SportStatic.isGetFiles = false;
        // Empties HostTextureView's texture map for the new run.
        HostTextureView.reset();
        // Points MediaPath and ThumbPath at this run's storage and creates both folders.
        LocalMedia.folders();
    }

    @After
    public void cameraOff() {
        if (DcamCamera.get() != null) {
            DcamCamera.get().off();
        }
    }

    /** From the start to the camera's file list: the camera connected and logged in, its "files" tile tapped. */
    private void open() {
        // show() and then settle(), so the list has been read and shown.
        show();
        settle();
    }

    /** The camera's files screen, opened from the hub, before its list is read. */
    private void show() {
        Activity sport = Host.connectCamera(Host.start());
        sport.findViewById(R.id.nfsList).performClick();
        nfs = Host.follow(sport);
        // The RecyclerView is found by type under the refresh layout rather than by an id.
        grid = find(nfs.findViewById(R.id.refresh_view), RecyclerView.class);
    }

    private void settle() {
        // The screen counts as ready when the files are fetched, no download runs, the adapter is
        // set and the toast is hidden, within 20 s. The 400 ms settle then lets posted work land.
        Host.until(() -> SportStatic.isGetFiles && !SportStatic.isDownloading && grid.getAdapter() != null
                && nfs.findViewById(R.id.toast_tv).getVisibility() != View.VISIBLE, 20000);
        Host.settle(400);
    }

    /** The card's files, newest first. */
    private List<String> newestFirst() {
        File[] files = card.listFiles();
        // Sorted by lastModified, largest first, to give the order the screen must show.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        return names;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Visits every position through cell(), which scrolls it into view because the
        // RecyclerView binds only rows on screen.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(((TextView) cell(i).findViewById(R.id.item_name)).getText().toString());
        }
        // Scrolls back to the top so later lookups start from the first page.
        cell(0);
        return names;
    }

    private View cell(int position) {
        // After scrolling, a 20 ms idle lets layout bind the row; a position that was never laid
        // out gives a null holder and an exception.
        grid.scrollToPosition(position);
        Host.idle(20);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private View cell(String name) {
        // Finds the position through names(), which walks the whole list; a name not shown gives
        // -1.
        return cell(names().indexOf(name));
    }

    /** A long press starts editing; the release that follows selects the pressed file. */
    private void select(String name) {
        cell(name).performLongClick();
        cell(name).performClick();
        // Drains the main looper so the selection reaches the screen.
        Host.idle(0);
    }

    private static AlertDialog dialog() {
        // Waits up to 5 s for a showing dialog; the cast assumes a support AlertDialog.
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) nfs.findViewById(id)).getText().toString();
    }

    private File local(String name) {
        return new File(BaseStatic.MediaPath, name);
    }

    private static int isLocal(String name) {
        // First flag the media database holds for the name; these tests expect 1 after a download
        // and 10 after a cancelled download.
        return SqliteMediaOperation.getInstence(Host.app()).getFlags(name)[0];
    }

    @Test
    public void listShowsTheCameraFilesNewestFirstWithRefreshAndLoadMore() throws Exception {
        // The card gets 12 files while the first page shows 10; scrolling to the end loads the
        // other 2, and a pull refresh goes back to the first 10.
        card = Host.cameraCard(8, 4);
        open();
        List<String> all = newestFirst();
        assertEquals(all.subList(0, 10), names());
        grid.scrollBy(0, 10000);
        Host.until(() -> grid.getAdapter().getItemCount() == 12, 5000);
        assertEquals(all, names());
        pull(grid);
        Host.until(() -> grid.getAdapter().getItemCount() == 10, 5000);
        assertEquals(all.subList(0, 10), names());
    }

    @Test
    public void photosAreCachedAndVideosGetThumbnailAndDuration() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a phone in India, half an hour off whole hours
        try {
            card = Host.cameraCard(2, 1);
            open();
            String photo = newestFirst().get(1);
            String video = newestFirst().get(0);
            // The photo must be cached in MediaPath byte for byte. The video must get a non-empty
            // .jpg thumbnail in ThumbPath and a 00:02 duration, even in this zone.
            assertArrayEquals(Files.readAllBytes(new File(card, photo).toPath()), Files.readAllBytes(local(photo).toPath()));
            assertTrue(new File(BaseStatic.ThumbPath, video.replace(".mp4", ".jpg")).length() > 0);
            assertEquals("00:02", ((TextView) cell(video).findViewById(R.id.item_time)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void videoThumbnailsGoOnAfterTheScreenPausedDuringOne() throws Exception {
        card = Host.cameraCard(0, 3);
        show();
        // The toast shows loading2 followed by a file name while that file's thumbnail is
        // captured.
        String loading = nfs.getString(R.string.loading2) + newestFirst().get(0);
        step(() -> loading.equals(text(R.id.toast_tv))); // the first video's capture has begun
        // a window comes over the screen for a moment, as a call does
        Host.cover(nfs, false);
        Host.settle(1000);
        Host.uncover(nfs, false);
        // Every video must get its thumbnail within 10 s each, not only the one whose capture the
        // cover interrupted.
        for (String video : newestFirst()) {
            Host.until(() -> new File(BaseStatic.ThumbPath, video.replace(".mp4", ".jpg")).length() > 0, 10000);
        }
    }

    @Test
    public void aCaptureEndingAfterADeleteShortenedTheListKeepsToItsFile() throws Exception {
        card = Host.cameraCard(0, 2);
        show();
        String newest = newestFirst().get(0);
        String loading = nfs.getString(R.string.loading2);
        // the newest video picked for deleting while its thumbnail is taken
        step(() -> (loading + newest).equals(text(R.id.toast_tv)) && grid.findViewHolderForAdapterPosition(0) != null);
        // The long press starts editing and the click after it selects row 0, the newest video.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        step(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        step(() -> (loading + newestFirst().get(1)).equals(text(R.id.toast_tv))); // the second video's capture has begun
        nfs.findViewById(R.id.delete_local).performClick();
        // the delete ends and the list is read again while the capture is still under way
        while (new File(card, newest).exists()) {
            Thread.sleep(5);
        }
        // The sleeps give the reread list time to start before the main looper shows
        // delete_finish.
        Thread.sleep(500);
        step(() -> nfs.getString(R.string.delete_finish).equals(text(R.id.toast_tv)));
        Thread.sleep(1000);
        // Only the second video remains, and it must show its own 00:02 duration.
        Host.until(() -> grid.getAdapter().getItemCount() == 1
                && "00:02".equals(((TextView) cell(0).findViewById(R.id.item_time)).getText().toString()), 10000);
    }

    /** Runs the main thread's work one task at a time until the condition holds, letting real threads work meanwhile. */
    private static void step(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Limit of 20 s. getNextScheduledTaskTime is zero when no main-looper task is queued, and
        // then the loop sleeps 5 ms so worker threads can post. Otherwise it runs exactly one
        // task, so a state that lasts only between two tasks is still seen.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end);
            if (shadowOf(getMainLooper()).getNextScheduledTaskTime().isZero()) {
                Thread.sleep(5);
            } else {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
    }

    @Test
    public void aCameraPhotoOpensFullScreenAndLongPressSavesIt() throws Exception {
        // Three photos; the middle one by time is opened, so the pager must start at item 1.
        card = Host.cameraCard(3, 0);
        open();
        String photo = newestFirst().get(1);
        cell(photo).performClick();
        Activity big = Host.follow(nfs);
        android.support.v4.view.ViewPager pager = big.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // Long-presses the page whose left edge equals the pager's scroll, which is the page on
        // screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performLongClick();
            }
        }
        // The negative button of the dialog from the long press must save the photo, so its flag
        // becomes 1.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.until(() -> isLocal(photo) == 1, 5000);
    }

    @Test
    public void aCameraVideoPlaysOverNfs() throws Exception {
        card = Host.cameraCard(1, 1);
        open();
        cell(newestFirst().get(0)).performClick();
        Activity player = Host.follow(nfs);
        MyVideoView view = player.findViewById(R.id.myVideoView);
        // The newest file is the video, and it must play and report a total time of 00:02.
        Host.until(view::isPlaying, 5000);
        Host.until(() -> "00:02".equals(((TextView) player.findViewById(R.id.total_time)).getText().toString()), 3000);
    }

    @Test
    public void downloadCopiesTheVideoAndMarksItLocal() throws Exception {
        card = Host.cameraCard(1, 2);
        open();
        String video = newestFirst().get(1);
        // select() presses and clicks the row, which must come before the download button can act
        // on it.
        select(video);
        nfs.findViewById(R.id.download_tv).performClick();
        Host.until(() -> local(video).exists() && !SportStatic.isDownloading, 10000);
        assertArrayEquals(Files.readAllBytes(new File(card, video).toPath()), Files.readAllBytes(local(video).toPath()));
        // After completion no .det part is left, the flag is 1, and the toast reads
        // downloadComplete, the name and (1/1 100%).
        assertFalse(local(video + ".det").exists());
        assertEquals(1, isLocal(video));
        assertEquals(nfs.getString(R.string.downloadComplete) + " " + video + "(1/1 100%)", text(R.id.toast_tv));
    }

    @Test
    public void anUnfinishedDownloadIsOfferedAndResumesFromItsLength() throws Exception {
        card = Host.cameraCard(1, 1);
        String video = newestFirst().get(0);
        // A 12345-byte all-zero part is left as .det before the screen opens. The download then
        // resumes after the part instead of starting over, so the result must equal the card file
        // with its first 12345 bytes replaced by the part's zeros.
        byte[] part = new byte[12345];
        Files.write(local(video + ".det").toPath(), part);
        open();
        // The dialog that offers the unfinished download is answered with its negative button,
        // which resumes it.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.until(() -> local(video).exists(), 10000);
        byte[] whole = Files.readAllBytes(new File(card, video).toPath());
        System.arraycopy(part, 0, whole, 0, part.length);
        assertArrayEquals(whole, Files.readAllBytes(local(video).toPath()));
        assertEquals(1, isLocal(video));
    }

    @Test
    public void refreshingDuringADownloadKeepsItsPart() throws Exception {
        // A 16 MiB download is under way when the list is pulled to refresh.
        downloadBig(16);
        pull(grid);
        Host.until(() -> !SportStatic.isDownloading, 30000);
        // 16 << 20 is 16777216 bytes: the whole file despite the refresh.
        assertEquals(16 << 20, local("20240601130000.mp4").length());
    }

    @Test
    public void aVideoGoneFromTheCameraLeavesNoPart() throws Exception {
        card = Host.cameraCard(1, 1);
        open();
        String video = newestFirst().get(0);
        select(video);
        new File(card, video).delete(); // deleted on the camera while the list shows it
        nfs.findViewById(R.id.download_tv).performClick();
        // Two seconds after the tap no download runs, and no .det part is left.
        Host.settle(2000);
        assertFalse(SportStatic.isDownloading);
        assertFalse(local(video + ".det").exists());
    }

    /** A camera file of the given MiB picked for download, until its part shows on the phone. */
    private void downloadBig(int mib) throws Exception {
        card = Host.cameraCard(1, 0);
        // mib << 20 bytes of zeros, e.g. 24 gives 25165824, large enough that the download is
        // still running when the test acts.
        Files.write(new File(card, "20240601130000.mp4").toPath(), new byte[mib << 20]);
        // A fixed modification time, so the file's place and name are the same every run.
        new File(card, "20240601130000.mp4").setLastModified(1717246800000L);
        open();
        select("20240601130000.mp4");
        nfs.findViewById(R.id.download_tv).performClick();
        // Returns once the .det part has some bytes on the phone.
        Host.until(() -> local("20240601130000.mp4.det").length() > 0, 5000);
    }

    @Test
    public void cancelAndDeleteStopsTheDownloadAndRemovesThePart() throws Exception {
        downloadBig(24);
        Host.idle(0); // the download's start reaches the screen
        // Tapping the toast during the download brings the dialog whose negative button cancels it
        // and deletes the part.
        nfs.findViewById(R.id.toast_tv).performClick();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // the download's worker removes the part once it sees the stop, after the flag is down
        Host.until(() -> !SportStatic.isDownloading && !local("20240601130000.mp4.det").exists(), 5000);
        assertFalse(local("20240601130000.mp4").exists());
        // Neither the part nor the file remains, and the flag becomes 10.
        assertEquals(10, isLocal("20240601130000.mp4"));
    }

    @Test
    public void deleteRemovesTheSelectedFilesFromTheCamera() throws Exception {
        card = Host.cameraCard(3, 0);
        open();
        String photo = newestFirst().get(0);
        select(photo);
        nfs.findViewById(R.id.delete_local).performClick();
        // The newest photo must leave the card and the list must shrink to 2, in the same order as
        // the card.
        Host.until(() -> !new File(card, photo).exists() && grid.getAdapter().getItemCount() == 2, 5000);
        assertEquals(newestFirst(), names());
        assertFalse(local(photo).exists());
        // The local copy and its database row must be gone as well.
        assertEquals(0, SqliteMediaOperation.getInstence(Host.app()).SelectFileNum(photo));
    }

    @Test
    public void deletingTheLastFilesEmptiesTheGrid() throws Exception {
        card = Host.cameraCard(2, 0);
        open();
        // The long press starts editing, select all picks every file, and delete empties both the
        // card and the grid; noFiles_tv then shows.
        cell(0).performLongClick();
        nfs.findViewById(R.id.selectAll_local).performClick();
        nfs.findViewById(R.id.delete_local).performClick();
        Host.until(() -> card.list().length == 0 && grid.getAdapter().getItemCount() == 0, 5000);
        assertEquals(View.VISIBLE, nfs.findViewById(R.id.noFiles_tv).getVisibility());
    }

    @Test
    public void selectAllThenNone() throws Exception {
        card = Host.cameraCard(3, 0);
        open();
        cell(0).performLongClick();
        Host.idle(0);
        nfs.findViewById(R.id.selectAll_local).performClick();
        // After select all the button reads noall and every row's tick is visible.
        assertEquals(nfs.getString(R.string.noall), text(R.id.selectAll_local));
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, cell(i).findViewById(R.id.select_iv).getVisibility());
        }
        nfs.findViewById(R.id.selectAll_local).performClick();
        // A second press sets the label back to all and clears the selection, so the delete after
        // it must leave all 3 files on the card.
        assertEquals(nfs.getString(R.string.all), text(R.id.selectAll_local));
        nfs.findViewById(R.id.delete_local).performClick();
        Host.settle(500);
        assertEquals(3, card.list().length);
    }

    @Test
    public void firmwareDownloadedAtHomeIsWrittenToTheCameraWhichInstallsIt() throws Exception {
        // The firmware is downloaded into a folder on this run's storage.
        BaseStatic.path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixberel/download";
        UpdateServer server = Host.newerUpdates();
        card = Host.cameraCard(0, 0);
        Activity main = Host.start();
        Host.connectCamera(main);
        // Wi-Fi is lost so the firmware downloads on the home network.
        Host.loseWifi();
        Activity info = Host.downloadFirmware(main, "DCAM-H");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        File firmware = new File(BaseStatic.path, "DCAM-H_FpvCamSysFW.bin");
        // The expected bytes are the server's copy of the firmware file.
        byte[] bytes = Files.readAllBytes(server.file(firmware.getName()).toPath());
        Host.joinWifi();
        ListView devices = info.findViewById(com.ixberel.detrumdx.R.id.device_list);
        // Taps every row whose texts include the camera's name.
        for (int row = 0; row < devices.getCount(); row++) {
            View view = devices.getAdapter().getView(row, null, devices);
            List<String> shown = new ArrayList<>();
            Host.texts(view, shown);
            if (shown.contains("DCAM-H")) {
                devices.performItemClick(view, row, row);
            }
        }
        TextView stage = info.findViewById(com.ixberel.detrumdx.R.id.device_update_info);
        Host.until(() -> stage.getText().toString().equals(info.getString(R.string.device_restart)), 15000);
        assertTrue(DcamCamera.get().heard().contains(0xB0));
        // The firmware must arrive two folders above the card folder with the server's bytes. 0xB0
        // must have been heard, and the phone's copy is deleted afterwards.
        assertArrayEquals(bytes, Files.readAllBytes(new File(card, "../../" + firmware.getName()).toPath()));
        Host.until(() -> !firmware.exists(), 5000);
    }

    @Test
    public void cameraUpdateTriesTheLoginAgainAfterOneTimedOut() throws Exception {
        BaseStatic.path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixberel/download";
        Host.newerUpdates();
        card = Host.cameraCard(0, 0);
        Activity main = Host.start();
        Host.connectCamera(main);
        Host.loseWifi();
        Activity info = Host.downloadFirmware(main, "DCAM-H");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DcamCamera.get().off(); // its network is still there, the camera answers nothing
        Host.joinWifi();
        updateDevice(info, "DCAM-H");
        String timeout = info.getString(com.ixberel.detrumdx.R.string.device_update_timeout);
        // With the camera silent the timeout dialog must show within 15 s, and a second try after
        // it must still reach the restart stage.
        Host.until(() -> Host.dialogTexts().contains(timeout), 15000);
        ShadowDialog.getLatestDialog().dismiss();
        DcamCamera.start();
        Host.idle(5000); // the list takes taps again
        updateDevice(info, "DCAM-H");
        TextView stage = info.findViewById(com.ixberel.detrumdx.R.id.device_update_info);
        Host.until(() -> stage.getText().toString().equals(info.getString(R.string.device_restart)), 15000);
    }

    /** The user taps the device's row on the info screen. */
    private static void updateDevice(Activity info, String device) {
        // Taps every row whose texts contain device, then drains the main looper.
        ListView devices = info.findViewById(com.ixberel.detrumdx.R.id.device_list);
        for (int row = 0; row < devices.getCount(); row++) {
            View view = devices.getAdapter().getView(row, null, devices);
            if (Host.texts(view).contains(device)) {
                devices.performItemClick(view, row, row);
            }
        }
        Host.idle(0);
    }

    /** A finger pulls the list down; the spinner's settling animation, which ends while drawing, is ended here. */
    private static void pull(View view) throws Exception {
        // Presses 10 px below the view's top in window coordinates and drags 20 steps of 30 px,
        // 600 px in all. After release and a 1 s idle the layout must be refreshing.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + 10;
        ViewGroup root = (ViewGroup) view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 30, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, y + 600, 0));
        Host.idle(1000);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) view.getParent();
        assertTrue(layout.isRefreshing());
        // onAnimationEnd is not public on View, so it is called by reflection on each ImageView
        // child of the layout.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    /**
     * Depth-first search that returns the first view of the given type, view itself included, or
     * null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
