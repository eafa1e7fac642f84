/*
 * Robolectric checks of the launch path. The launcher ends on MainActivity, with the device tab
 * and both device names shown. On a first start, a welcome screen stopped during its animation
 * opens MainActivity only once it is restarted and resumed.
 */
package com.ixberel.detrumdx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixberel.base.BaseStatic;
import com.ixberel.detrumdx.activity.MainActivity;
import com.ixberel.detrumdx.activity.WelcomeActivity;
import com.ixberel.detrumdx.fragment.DeviceFragment;
import com.ixberel.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherEndsOnDeviceTabWithTheTwoDefaultDevices() {
        Activity main = Host.start();
        assertTrue(main instanceof MainActivity);
        final List<String> texts = new ArrayList<>();
        // The list is cleared on every poll, so it holds only the latest pass over the window. The
        // DCAM-H assertion after the wait reads that same last pass.
        Host.until(() -> {
            texts.clear();
            Host.texts(main.getWindow().getDecorView(), texts);
            return texts.contains("IWT-AGS58");
        }, 5000);
        assertTrue(((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.fl_fragments_content) instanceof DeviceFragment);
        assertTrue(texts.toString(), texts.contains("DCAM-H"));
    }

    @Test
    public void leavingDuringTheWelcomeAnimationOpensTheMainScreenOnlyOnReturn() {
        BaseStatic.isMainLaunch = false; // a first start
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Host.idle(100);
        View screen = welcome.get().getWindow().getDecorView(); // a frame shows: the animation starts
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // While the welcome screen is stopped, the 3000 ms given to Host.idle must pass without
        // any activity being started.
        welcome.pause().stop();
        Host.idle(3000);
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
        // Returning to the foreground is what triggers the move to MainActivity.
        welcome.restart().resume();
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
