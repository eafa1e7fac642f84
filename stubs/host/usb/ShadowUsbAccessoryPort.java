/*
 * Stands in for the phone's USB accessory port (the host's part): a shadow of UsbManager that lists the plugged
 * IwtUnit, asks the user for permission as the system does (the user grants it a second later) and hands
 * openAccessory one end of a UNIX socket whose other end is the unit. Unplugging sends
 * ACTION_USB_ACCESSORY_DETACHED, then drops the link.
 */
package com.ixberel.stub.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

@Implements(UsbManager.class)
public class ShadowUsbAccessoryPort extends ShadowUsbManager {
    private static IwtUnit unit;
    private static UsbAccessory accessory;
    /** How often the app asked the user for permission. */
    public static int asked;

    public static IwtUnit plug(IwtUnit u) {
        if (unit != null) unit.close();
        unit = u;
        asked = 0;
        accessory = new UsbAccessory("ixberel", u.name, "IWT accessory", "1.0", null, "0001");
        shadowOf(manager()).setAttachedUsbAccessory(accessory);
        return u;
    }

    public static void unplug() {
        shadowOf(manager()).setAttachedUsbAccessory(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED)
                .putExtra(UsbManager.EXTRA_ACCESSORY, accessory));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        if (unit != null) unit.close();
    }

    private static UsbManager manager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    @Implementation
    protected void requestPermission(UsbAccessory a, PendingIntent pi) {
        asked++;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            grantPermission(a);
            try {
                pi.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                        .putExtra(UsbManager.EXTRA_ACCESSORY, a).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }, 1000);
    }

    @Implementation
    protected ParcelFileDescriptor openAccessory(UsbAccessory a) {
        try {
            File path = new File(Files.createTempDirectory("usb").toFile(), "link");
            ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
            server.bind(UnixDomainSocketAddress.of(path.toPath()));
            SocketChannel app = SocketChannel.open(UnixDomainSocketAddress.of(path.toPath()));
            unit.start(server.accept());
            server.close();
            path.delete();
            return new ParcelFileDescriptor(fd(app)) {
                @Override
                public void close() throws IOException {
                    // as a plain descriptor: Robolectric's own close needs java.io opened
                    new FileInputStream(getFileDescriptor()).close();
                }
            };
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The socket's descriptor, read without opening java.base (sun.misc.Unsafe is open to all). */
    private static FileDescriptor fd(SocketChannel channel) throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
        return (FileDescriptor) unsafe.getObject(channel, unsafe.objectFieldOffset(channel.getClass().getDeclaredField("fd")));
    }

}
