/*
 * Robolectric tests that drive the media tab from start to end: each test starts the main screen
 * through Host, seeds files with LocalMedia, opens the tab and acts with taps, long presses, drags
 * and back keys, then checks the grid's adapter, views, database rows and files. The static
 * helpers at the bottom carry the shared steps: mediaTab and shows wait for the grid to settle,
 * names scrolls every position into view to read its label, and drag, touch and press build the
 * touch input. dialogAfter, pick and opened catch the dialogs and screens a tap brings up. Loading
 * and deleting finish after the tap returns, so checks poll with Host.until instead of asserting
 * at once.
 */
package com.ixberel.detrumdx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ixberel.ShareSettingActivity;
import com.ixberel.base.BaseStatic;
import com.ixberel.bean.FileBean;
import com.ixberel.host.Host;
import com.ixberel.host.HostContext;
import com.ixberel.host.LocalMedia;
import com.ixberel.myijkplayer.widget.media.MyVideoView;
import com.ixberel.sqlite.SqliteMediaOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives bitmaps real pixels, which color() and the frame capture check read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    /** As in a new process: no database handles of an earlier test's app, folders on this phone's storage. */
    @Before
    public void newProcess() throws Exception {
        // Static non-final reference fields of these classes are nulled so their cached instances
        // are built again for this test's application; primitive fields are skipped because
        // Field.set(null, null) on a primitive throws.
        for (String name : new String[]{"SqliteHelper", "SqliteMediaOperation", "SqliteShareOperate", "SqliteDeviceOperate"}) {
            for (Field field : Class.forName("com.ixberel.sqlite." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The support FileProvider keeps its path roots per authority in this static map, so
        // without clearing it a root built for an earlier test's storage would serve this one.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        BaseStatic.isMainLaunch = false;
        HostContext.reset();
        LocalMedia.folders();
    }

    @Test
    public void albumsOpenNewestFirstTenAPageWithLoadMoreAndRefresh() throws Exception {
        Activity main = Host.start();
        // Twelve photos are two more than the first page of ten, so the second page carries
        // exactly two.
        for (int i = 1; i <= 12; i++) {
            LocalMedia.photo(String.format("DCAM%04d.jpg", i), 0xff000000 | i * 20, 1000 + i, 1, 1);
        }
        LocalMedia.photo("2024-05-01-10-00-00.jpg", 0xff00ff00, 5000, 2, 0);
        RecyclerView grid = mediaTab(main);
        // The top level is the album list; its cells are half the screen wide.
        assertEquals(Arrays.asList("DCAM-H", "IWT-AGS58"), names(grid));
        assertEquals(BaseStatic.SCREEN_WIDTH / 2, grid.getChildAt(0).getWidth());

        Host.tap(grid, "DCAM-H");
        shows(grid, 10);
        // Newest first: the twelfth photo heads the list and, after the second page loads, the
        // first photo ends it.
        assertEquals("DCAM0012.jpg", names(grid).get(0));
        // Scrolling past the end loads the next page, 10 + 2 = 12 cells.
        grid.scrollBy(0, 10000);
        shows(grid, 12);
        assertEquals("DCAM0001.jpg", names(grid).get(names(grid).size() - 1));
        // A refresh reloads from the first page only, so the count falls back to 10 until the grid
        // is scrolled again.
        pull(grid);
        shows(grid, 10);
        grid.scrollBy(0, 10000);
        shows(grid, 12);

        // Back leaves the album for the two-entry album list.
        back(main);
        shows(grid, 2);
        Host.tap(grid, "IWT-AGS58");
        // The other album lists a single file; names returns an empty list while the grid is
        // changing, so until simply retries.
        Host.until(() -> names(grid).equals(Arrays.asList("2024-05-01-10-00-00.jpg")), 5000);
    }

    @Test
    public void albumShowsAPhotoBesideItsVideoAndEveryFileOfOneSecond() throws Exception {
        Activity main = Host.start();
        // Twelve files in one album, all seeded with the same value 1000, which must span two
        // pages without the video and photo that share the base name DCAM0001 hiding one another.
        LocalMedia.video("DCAM0001.mp4", 25, 1000, 1, 1);
        LocalMedia.photo("DCAM0001.jpg", Color.GRAY, 1000, 1, 1);
        for (int i = 2; i <= 11; i++) {
            LocalMedia.photo(String.format("DCAM%04d.jpg", i), Color.GRAY, 1000, 1, 1);
        }
        RecyclerView grid = mediaTab(main);
        Host.tap(grid, "DCAM-H");
        shows(grid, 10);
        grid.scrollBy(0, 10000);
        shows(grid, 12);
        assertTrue(names(grid).containsAll(Arrays.asList("DCAM0001.mp4", "DCAM0001.jpg")));
    }

    @Test
    public void photoViewerOpensOnTheTappedPhotoSwipesAndSharesTheShownOne() throws Exception {
        // Both targets are installed before the start so the share settings list counts two
        // entries.
        Host.installImageShareApp("com.example.mail", "Mail");
        Host.installImageShareApp("com.example.chat", "Chat");
        Activity main = Host.start();
        FileBean red = LocalMedia.photo("DCAM0003.jpg", Color.RED, 3000, 1, 1);
        LocalMedia.video("DCAM0002.mp4", 25, 2000, 1, 1);
        LocalMedia.photo("DCAM0001.jpg", Color.BLUE, 1000, 1, 1);
        RecyclerView grid = mediaTab(main);
        Host.tap(grid, "DCAM-H");
        shows(grid, 3);
        Host.tap(grid, "DCAM0001.jpg");
        Activity viewer = Host.follow(main);
        ViewPager pager = viewer.findViewById(com.ixberel.sportcamera.R.id.viewPager);
        // The tapped photo is third in the grid, but the viewer opens on index 1.
        assertEquals(1, pager.getCurrentItem());
        Host.until(() -> color(page(pager)) == Color.BLUE, 5000);

        // A rightward drag from the left part of the pager goes back to page 0, the red photo.
        drag(pager, pager.getHeight() / 2, pager.getWidth() * 0.8f, 0);
        assertEquals(0, pager.getCurrentItem());
        Host.until(() -> color(page(pager)) == Color.RED, 5000);

        View share = viewer.findViewById(com.ixberel.sportcamera.R.id.share_btn);
        // With no targets chosen yet, the first share opens ShareSettingActivity; after coming
        // back, the same button brings up the target dialog.
        share.performClick();
        Activity settings = opened(viewer, ShareSettingActivity.class);
        Host.until(() -> ((ListView) settings.findViewById(com.ixberel.base.R.id.shareList)).getCount() == 2, 5000);
        settings.onBackPressed();
        Host.close(settings);

        Intent sent = pick(dialogAfter(share::performClick), "Chat", viewer);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat", sent.getComponent().getPackageName());
        // What is sent is the red photo, the page shown when share was pressed, not the tapped
        // blue one.
        assertSameBytes(red, (Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void videoPlaysWithTimesPauseSeekAndCompletionAndCapturesTheShownFrame() throws Exception {
        Activity player = openPlayer();
        TextView total = player.findViewById(com.ixberel.sportcamera.R.id.total_time);
        TextView now = player.findViewById(com.ixberel.sportcamera.R.id.current_time);
        View play = player.findViewById(com.ixberel.sportcamera.R.id.video_iv);
        SeekBar bar = player.findViewById(com.ixberel.sportcamera.R.id.progress_sb);
        Host.idle(1000);
        assertEquals("00:04", total.getText().toString());
        assertEquals("00:01", now.getText().toString());
        assertEquals(View.GONE, play.getVisibility());

        MyVideoView video = player.findViewById(com.ixberel.sportcamera.R.id.myVideoView);
        // Two taps on the video leave playback paused with the play button shown; the time then
        // stays at 00:01 through two idle seconds.
        touch(video, 0.5f);
        touch(video, 0.5f);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Host.idle(2000);
        assertEquals("00:01", now.getText().toString());
        // Tapping three quarters along the track seeks: 0.75 of a four-second clip is 00:03 and a
        // progress of about 750 out of 1000.
        touch(bar, 0.75f);
        assertEquals("00:03", now.getText().toString());
        assertEquals(750, bar.getProgress(), 10);
        // Playing resumes, and 1.1 s later the clip has ended: full time, full progress and the
        // play button shown again.
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        Host.idle(1100);
        assertEquals("00:04", now.getText().toString());
        assertEquals(1000, bar.getProgress());
        assertEquals(View.VISIBLE, play.getVisibility());

        // The capture must add exactly one file to MediaPath, named by six digit groups joined by
        // dashes.
        File[] before = new File(BaseStatic.MediaPath).listFiles();
        Dialog saved = dialogAfter(player.findViewById(com.ixberel.sportcamera.R.id.capture)::performClick);
        List<String> texts = new ArrayList<>();
        Host.texts(saved.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(player.getString(com.ixberel.sportcamera.R.string.captureSuccess)));
        File[] after = new File(BaseStatic.MediaPath).listFiles();
        assertEquals(before.length + 1, after.length);
        File shot = Arrays.stream(after).filter(f -> !Arrays.asList(before).contains(f)).findFirst().get();
        assertTrue(shot.getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        // The saved picture must have the width of the shown frame and its centre colour within 8
        // per channel, allowing for JPEG loss; an alpha of 0xff shows a frame was drawn.
        Bitmap shown = find(video, TextureView.class).getBitmap();
        Bitmap picture = BitmapFactory.decodeFile(shot.getPath());
        assertEquals(shown.getWidth(), picture.getWidth());
        int a = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        int b = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertEquals(0xff, Color.alpha(a));
        assertEquals(Color.red(a), Color.red(b), 8);
        assertEquals(Color.blue(a), Color.blue(b), 8);
    }

    /** DCAM0001.mp4 put in the DCAM-H album and opened from the media tab in the player. */
    private static Activity openPlayer() throws Exception {
        Activity main = Host.start();
        // One video in the album, so the album grid holds one cell.
        LocalMedia.video("DCAM0001.mp4", 100, 1000, 1, 1);
        RecyclerView grid = mediaTab(main);
        Host.tap(grid, "DCAM-H");
        shows(grid, 1);
        Host.tap(grid, "DCAM0001.mp4");
        return Host.follow(main);
    }

    @Test
    public void aPlayerClosedWithoutBackReleasesItsPlayer() throws Exception {
        Activity player = openPlayer();
        MyVideoView video = player.findViewById(com.ixberel.sportcamera.R.id.myVideoView);
        Host.idle(1000);
        assertTrue(video.isPlaying());
        // Finishing the screen skips the back key path; a duration of 0 afterwards is read as the
        // player having been released.
        player.finish();
        Host.close(player);
        assertEquals(0, video.getDuration());
    }

    @Test
    public void editModeSelectsByTapAndAllAndEndsByCancelOrBack() throws Exception {
        Activity main = Host.start();
        List<FileBean> photos = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // Twelve gray photos give a first page of ten and a second of two.
            photos.add(LocalMedia.photo(String.format("DCAM%04d.jpg", i), Color.GRAY, 1000 + i, 1, 0));
        }
        RecyclerView grid = mediaTab(main);
        Host.tap(grid, "DCAM-H");
        shows(grid, 10);
        View bar = main.findViewById(R.id.bottom_local);
        TextView all = main.findViewById(R.id.selectAll_local);
        // A long press starts edit mode and shows the bottom bar, but selects nothing, not even
        // the pressed cell.
        press(grid, "DCAM0011.jpg");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0, selected(grid).size());
        Host.tap(grid, "DCAM0010.jpg");
        // Tapping DCAM0011 twice selects it and then clears it again, leaving only DCAM0010.
        Host.tap(grid, "DCAM0011.jpg");
        Host.tap(grid, "DCAM0011.jpg");
        assertEquals(Arrays.asList("DCAM0010.jpg"), selected(grid));
        // "All" marks every drawn cell and switches its label; a second press clears them and
        // restores the label.
        all.performClick();
        assertEquals(grid.getChildCount(), selected(grid).size());
        assertEquals(main.getString(R.string.noall), all.getText().toString());
        all.performClick();
        assertEquals(0, selected(grid).size());
        assertEquals(main.getString(R.string.all), all.getText().toString());
        // Everything is selected once more and then cancelled, which must hide the marks.
        all.performClick();
        main.findViewById(R.id.cancel_local).performClick();
        Host.idle(100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.select_iv).getVisibility());

        // A new edit mode on the first cell, with no scroll: only what is selected in it is taken, also of the
        // cells not drawn again since "all".
        grid.getChildAt(0).performLongClick();
        Host.idle(100);
        // Only DCAM0012 is selected in the new edit mode, so delete must remove its file alone,
        // even though the cancelled "all" had marked the others.
        Host.tap(grid, "DCAM0012.jpg");
        main.findViewById(R.id.delete_local).performClick();
        Host.until(() -> !new File(photos.get(11).getCachePath()).exists(), 5000);
        // The album still shows 10 cells after the delete, and the other eleven files remain.
        shows(grid, 10);
        for (FileBean photo : photos.subList(0, 11)) {
            assertTrue(photo.getFileName(), new File(photo.getCachePath()).exists());
        }

        // Back inside edit mode only ends edit mode and keeps the album's ten cells; a second back
        // returns to the album list.
        press(grid, "DCAM0011.jpg");
        back(main);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(10, grid.getAdapter().getItemCount());
        back(main);
        shows(grid, 2);
    }

    @Test
    public void deleteRemovesFileAndRowOrHidesTheRowOfAFileStillOnTheCamera() throws Exception {
        Activity main = Host.start();
        FileBean onCamera = LocalMedia.photo("DCAM0001.jpg", Color.GRAY, 1001, 1, 1);
        FileBean gone = LocalMedia.photo("DCAM0002.jpg", Color.GRAY, 1002, 1, 0);
        FileBean earlier = LocalMedia.photo("DCAM0003.jpg", Color.GRAY, 1003, 1, 2);
        FileBean usb = LocalMedia.video("2024-05-01-10-00-00.mp4", 25, 5000, 2, 0);
        RecyclerView grid = mediaTab(main);
        Host.tap(grid, "DCAM-H");
        shows(grid, 3);
        // All three photos of the album are selected and deleted together.
        press(grid, "DCAM0001.jpg");
        Host.tap(grid, "DCAM0001.jpg");
        Host.tap(grid, "DCAM0002.jpg");
        Host.tap(grid, "DCAM0003.jpg");
        main.findViewById(R.id.delete_local).performClick();
        // The album empties and the edit bar hides after the delete.
        shows(grid, 0);
        assertEquals(View.GONE, main.findViewById(R.id.bottom_local).getVisibility());
        SqliteMediaOperation db = SqliteMediaOperation.getInstence(main);
        // onCamera and earlier keep their files and get 0 as their first flag, while gone loses
        // both its row and its file.
        assertEquals(0, db.getFlags(onCamera.getFileName())[0]);
        assertTrue(new File(onCamera.getCachePath()).exists());
        assertEquals(null, db.SelectSingle(gone.getFileName()));
        assertFalse(new File(gone.getCachePath()).exists());
        assertEquals(0, db.getFlags(earlier.getFileName())[0]);

        back(main);
        shows(grid, 2);
        Host.tap(grid, "IWT-AGS58");
        shows(grid, 1);
        // The video in the other album likewise loses its row and its file.
        press(grid, usb.getFileName());
        Host.tap(grid, usb.getFileName());
        main.findViewById(R.id.delete_local).performClick();
        shows(grid, 0);
        assertEquals(null, db.SelectSingle(usb.getFileName()));
        assertFalse(new File(usb.getCachePath()).exists());
    }

    @Test
    public void deleteStillRunningWhenTheTabIsSwitchedEndsQuietly() throws Exception {
        Activity main = Host.start();
        LocalMedia.photo("DCAM0001.jpg", Color.GRAY, 1001, 1, 0);
        RecyclerView grid = mediaTab(main);
        Host.tap(grid, "DCAM-H");
        shows(grid, 1);
        press(grid, "DCAM0001.jpg");
        Host.tap(grid, "DCAM0001.jpg");
        PausedExecutorService worker = new PausedExecutorService(); // the delete waits until the tab is switched
        // Background tasks now queue on the worker and run only when runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(worker);
        main.findViewById(R.id.delete_local).performClick();
        // The media tab is left while the delete is still queued.
        main.findViewById(R.id.rb_device).performClick();
        Host.idle(0);
        // The delete finishes after the tab switch; the test passes if this and reopening the tab
        // throw nothing.
        worker.runAll();
        Host.idle(0);
        mediaTab(main);
    }

    @Test
    public void selectedPhotosAreSharedThroughTheSavedTargets() throws Exception {
        Host.installImageShareApp("com.example.mail", "Mail");
        Host.installImageShareApp("com.example.chat", "Chat");
        Activity main = Host.start();
        FileBean first = LocalMedia.photo("DCAM0001.jpg", Color.RED, 1001, 1, 1);
        LocalMedia.video("DCAM0002.mp4", 25, 1002, 1, 1);
        FileBean third = LocalMedia.photo("DCAM0003.jpg", Color.BLUE, 1003, 1, 1);
        RecyclerView grid = mediaTab(main);
        Host.tap(grid, "DCAM-H");
        shows(grid, 3);
        press(grid, "DCAM0001.jpg");
        Host.tap(grid, "DCAM0001.jpg");
        // With no saved targets, share first opens the settings screen.
        main.findViewById(R.id.share_tv).performClick();
        Activity settings = opened(main, ShareSettingActivity.class);
        Host.until(() -> ((ListView) settings.findViewById(com.ixberel.base.R.id.shareList)).getCount() == 2, 5000);
        settings.onBackPressed();
        Host.close(settings);

        // A video is selected alongside two photos, but the send carries only the two photos, in
        // the order they were tapped: third first, then first.
        press(grid, "DCAM0003.jpg");
        Host.tap(grid, "DCAM0003.jpg");
        Host.tap(grid, "DCAM0002.mp4");
        Host.tap(grid, "DCAM0001.jpg");
        Intent sent = pick(dialogAfter(main.findViewById(R.id.share_tv)::performClick), "Mail", main);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("com.example.mail", sent.getComponent().getPackageName());
        List<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            // Files are handed over as content uris, not file paths.
            assertEquals("content", uri.getScheme());
        }
        assertSameBytes(third, uris.get(0));
        assertSameBytes(first, uris.get(1));
    }

    /**
     * Opens the media tab and returns its grid once it shows the two-entry album list, the state
     * every test starts from.
     */
    static RecyclerView mediaTab(Activity main) {
        main.findViewById(R.id.rb_media).performClick();
        Host.idle(0);
        RecyclerView grid = find(main.findViewById(R.id.refresh_view), RecyclerView.class);
        shows(grid, 2);
        return grid;
    }

    static void shows(RecyclerView grid, int count) {
        // Waits up to 5 s for the item count and for no pending layout, then idles 100 ms more so
        // the cells are drawn.
        Host.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count
                && !grid.isLayoutRequested(), 5000);
        Host.idle(100);
    }

    /** The names of the cells laid out, in adapter order. */
    static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Only laid-out positions have holders, so each position is scrolled into view before its
        // label is read; the grid is left scrolled to the top.
        grid.scrollToPosition(0);
        Host.idle(50);
        RecyclerView.Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            grid.scrollToPosition(i);
            Host.idle(20);
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                return new ArrayList<>(); // the list changed while it was read
            }
            names.add(((TextView) holder.itemView.findViewById(R.id.item_name)).getText().toString());
        }
        grid.scrollToPosition(0);
        Host.idle(50);
        return names;
    }

    /**
     * A finger pulls the list down from its top. The spinner then settles in a view animation whose end (reached
     * while the screen draws, which it does not here) calls the refresh listener: that end is played here.
     */
    static void pull(View view) throws Exception {
        // The drag starts 10 px below the list's top and pulls 600 px down.
        drag(view, 10, 0, 600);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) view.getParent();
        assertTrue(layout.isRefreshing());
        // onAnimationEnd is protected, so it is called by reflection on each ImageView child of
        // the layout, which includes the spinner.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    /** The page the pager shows (its pages stand side by side in position order; all are made for a few). */
    static ImageView page(ViewPager pager) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        // Child order need not follow page order, so the pages are sorted by their left edge and
        // then indexed by the current item.
        pages.sort((a, b) -> a.getLeft() - b.getLeft());
        return (ImageView) pages.get(pager.getCurrentItem());
    }

    /** The colour in the middle of the picture the view shows (0 when none). */
    static int color(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable) && !(view.getDrawable() instanceof GlideBitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap()
                : ((GlideBitmapDrawable) view.getDrawable()).getBitmap();
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Each channel becomes 0 or 255: integer division by 128 gives 0 below 128 and 1 from 128
        // up. For example, a pixel of 200, 30, 30 becomes 255, 0, 0, which is Color.RED.
        return Color.rgb(Color.red(c) / 128 * 255, Color.green(c) / 128 * 255, Color.blue(c) / 128 * 255);
    }

    /** The screen of the class that the activity opens (from a worker's post). */
    static Activity opened(Activity from, Class<? extends Activity> type) {
        // Peeking leaves the started intent queued for Host.follow, and until lets a start posted
        // from a worker arrive.
        Host.until(() -> shadowOf(from).peekNextStartedActivity() != null
                && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()), 5000);
        return Host.follow(from);
    }

    /** The dialog the tap brings up. */
    static Dialog dialogAfter(Runnable tap) {
        // The latest dialog before the tap is remembered so that only a different, newly shown
        // dialog ends the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        tap.run();
        Host.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return ShadowDialog.getLatestDialog();
    }

    /** The user picks the target in the share dialog; returns what is sent to it. */
    static Intent pick(Dialog dialog, String target, Activity from) {
        ListView list = ((AlertDialog) dialog).getListView();
        // Idling lets the list lay out its rows before they are read.
        Host.idle(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            Host.texts(list.getChildAt(i), texts);
            if (texts.contains(target)) {
                // The row is clicked with its index as both position and id, and the activity the
                // dialog then starts is returned; if no row shows the target's text, an
                // AssertionError is thrown.
                list.performItemClick(list.getChildAt(i), i, i);
                Host.idle(0);
                return shadowOf(from).getNextStartedActivity();
            }
        }
        throw new AssertionError(target + " is not offered");
    }

    /** What the target reads through the uri is the bean's file. */
    static void assertSameBytes(FileBean bean, Uri uri) throws Exception {
        try (InputStream in = Host.app().getContentResolver().openInputStream(uri)) {
            // The buffer is one byte longer than the file, so a stream longer than the file shows
            // up as a length mismatch. For example, a 100-byte file gets 101 bytes; if 101 are
            // read, the copy no longer equals the file.
            byte[] read = new byte[(int) bean.getSize() + 1];
            int n = 0;
            // Reading stops at end of stream or when the buffer is full, because a request for
            // zero bytes returns 0.
            for (int r; (r = in.read(read, n, read.length - n)) > 0; ) {
                n += r;
            }
            assertArrayEquals(Files.readAllBytes(new File(bean.getCachePath()).toPath()), Arrays.copyOf(read, n));
        }
    }

    /** A finger goes down on the view at the height, moves by dx, dy and lifts. */
    static void drag(View view, float fromY, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // A leftward drag starts at 90 % of the width, a rightward one at 10 %, and a vertical one
        // in the middle, so the finger stays over the view.
        float x = at[0] + (dx < 0 ? view.getWidth() * 0.9f : dx > 0 ? view.getWidth() * 0.1f : view.getWidth() / 2f);
        float y = at[1] + fromY;
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves 10 ms apart, each adding a twentieth of the way, then the lift at 210 ms;
        // the final idle second lets flings and settling finish.
        for (int i = 1; i <= 20; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x + dx * i / 20, y + dy * i / 20, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 210, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        Host.idle(1000);
    }

    /** A finger taps the view at the fraction of its width (of a seek bar's track). */
    static void touch(View view, float fraction) {
        // The fraction is measured inside the padding, which on a SeekBar is its track. For
        // example, a width of 1000 with 20 px padding on each side and 0.75 gives 20 + 0.75 × 960
        // = 740.
        float x = view.getPaddingLeft() + fraction * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
        Host.idle(0);
    }

    /** A long press on the cell. */
    static void press(RecyclerView grid, String name) {
        // The name's index is used as the child index, which holds only because names leaves the
        // grid scrolled to the top with the cell drawn.
        grid.getChildAt(names(grid).indexOf(name)).performLongClick();
        Host.idle(100);
    }

    /** The names of the cells that show the selected mark. */
    static List<String> selected(RecyclerView grid) {
        Host.idle(100);
        // Drawables from one resource share a ConstantState, so comparing it tells the select mark
        // apart from any other image in select_iv.
        Object mark = grid.getContext().getDrawable(R.mipmap.select).getConstantState();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView select = grid.getChildAt(i).findViewById(R.id.select_iv);
            if (select.getVisibility() == View.VISIBLE && select.getDrawable().getConstantState() == mark) {
                names.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
            }
        }
        return names;
    }

    static void back(Activity activity) {
        // Both the down and the up event are sent, since the activity acts on back at key up after
        // it has seen the down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle(0);
    }

    /**
     * Depth-first, checking the view itself first, and returning the first match in child order,
     * or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
