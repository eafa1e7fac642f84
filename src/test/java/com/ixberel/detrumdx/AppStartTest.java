package com.ixberel.detrumdx;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.ixberel.detrumdx.activity.MainActivity;
import com.ixberel.detrumdx.fragment.DeviceFragment;
import com.ixberel.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherEndsOnDeviceTabWithTheTwoDefaultDevices() {
        Activity main = Host.start();
        assertTrue(main instanceof MainActivity);
        final List<String> texts = new ArrayList<>();
        Host.until(() -> {
            texts.clear();
            Host.texts(main.getWindow().getDecorView(), texts);
            return texts.contains("IWT-AGS58");
        }, 5000);
        assertTrue(((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.fl_fragments_content) instanceof DeviceFragment);
        assertTrue(texts.toString(), texts.contains("DCAM-H"));
    }
}
