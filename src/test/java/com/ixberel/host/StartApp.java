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
 * The start (not a test): runs the app in its host from the launcher until the main screen shows, prints the
 * texts on screen and writes a picture of it to target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity main = Host.start();
        Host.settle(1500);
        List<String> texts = new ArrayList<>();
        Host.texts(main.getWindow().getDecorView(), texts);
        System.out.println("Shown: " + main.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        File png = new File("target/start.png");
        Host.snapshot(main, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
