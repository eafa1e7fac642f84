package com.ixberel.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (not a test): runs the app in its host from the launcher until the main screen shows, with the update
 * server stand-in offering a newer app and firmware, prints the texts on screen and the dialog shown, and writes a
 * picture of it to target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.attachUsbUnit();
        Host.newerUpdates();
        File card = Host.cameraCard(3, 2);
        LocalMedia.sample();
        Activity main = Host.start();
        Host.settle(1500);
        List<String> texts = new ArrayList<>();
        Host.texts(main.getWindow().getDecorView(), texts);
        System.out.println("Shown: " + main.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        System.out.println("Update server: " + com.ixberel.base.BaseStatic.NetPath);
        System.out.println("Camera card (NFS /sdcard at 127.0.0.1): " + card + " " + java.util.Arrays.toString(card.list()));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        File png = new File("target/start.png");
        Host.snapshot(main, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
