/*
 * Stands in for the native side of com.ixberel.NFSVideo (libnfs, libijkffmpeg, libNFSVideo) and the camera's NFS
 * export /sdcard: a Robolectric shadow whose natives work on a local folder that plays /sdcard. Its static
 * initializer loads nothing. As the callers use them, the last int of each call is a slot (0-9); a slot holds
 * one mount, one open directory and one open file. The export answers only at the camera's address; a read or
 * write takes a WiFi round trip (1 ms, plus 1 ms per 8 KiB).
 */
package com.ixberel.stub.nfs;

import com.ixberel.NFSVideo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(value = NFSVideo.class, isInAndroidSdk = false)
public class ShadowNFSVideo {
    private static File export;
    private static String address;
    private static final Map<Integer, Slot> slots = new HashMap<>();

    private static class Slot {
        List<File> dir;
        RandomAccessFile file;
    }

    /** Serves the folder as the camera's /sdcard at the given address, to clients not mounted yet. */
    public static synchronized void serve(File sdcard, String ip) {
        reset();
        export = sdcard;
        address = ip;
    }

    /** The folder served as the camera's /sdcard, or null. */
    public static synchronized File export() {
        return export;
    }

    /** The file of the export a camera path names, or null outside it. */
    private static File local(String path) {
        if (export == null) {
            return null;
        }
        File file = new File(export, path.replaceAll("/+", "/"));
        try {
            return file.getCanonicalPath().startsWith(export.getCanonicalPath()) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The file an nfs://<address>/sdcard?<path> address names, or null when the camera does not answer there. */
    public static synchronized File url(String url) {
        String prefix = "nfs://" + address + "/sdcard?";
        return address != null && url.startsWith(prefix) ? local(url.substring(prefix.length())) : null;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int init() {
        return 0;
    }

    @Implementation
    protected static synchronized int mount(String ip, String path, int slot) {
        if (export == null || !export.isDirectory() || !ip.equals(address) || !"/sdcard".equals(path)) {
            return -1;
        }
        slots.put(slot, new Slot());
        return 0;
    }

    @Implementation
    protected static synchronized int release(int slot) {
        close(slot);
        slots.remove(slot);
        return 0;
    }

    @Implementation
    protected static synchronized int opendir(String path, int slot) {
        Slot s = slots.get(slot);
        File dir = local(path);
        if (s == null || dir == null || !dir.isDirectory()) {
            return -1;
        }
        File[] files = dir.listFiles();
        // A real NFS server hands back directory entries in its own order, with no sorting
        // promised; here the entries follow "." and ".." sorted by path name.
        Arrays.sort(files);
        s.dir = new ArrayList<>(Arrays.asList(new File(dir, "."), new File(dir, "..")));
        s.dir.addAll(Arrays.asList(files));
        return 0;
    }

    @Implementation
    protected static synchronized int readdir(byte[] name, byte[] mode, long[] mtime, long[] size, int slot) {
        Slot s = slots.get(slot);
        if (s == null || s.dir == null || s.dir.isEmpty()) {
            return -1;
        }
        File entry = s.dir.remove(0);
        byte[] bytes = (entry.getName() + "\0").getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, name, 0, Math.min(bytes.length, name.length));
        byte[] type = ((entry.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--") + "\0").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(type, 0, mode, 0, Math.min(type.length, mode.length));
        mtime[0] = entry.lastModified() / 1000;
        // Directories here always report a fixed size of 4096, where a real export reports
        // whatever size the server's file system gives.
        size[0] = entry.isDirectory() ? 4096 : entry.length();
        return 0;
    }

    @Implementation
    protected static synchronized int closedir(int slot) {
        Slot s = slots.get(slot);
        if (s != null) {
            s.dir = null;
        }
        return 0;
    }

    @Implementation
    protected static synchronized int open(String path, int flags, int slot) {
        return openFile(path, slot, false);
    }

    @Implementation
    protected static synchronized int create(String path, int slot) {
        return openFile(path, slot, true);
    }

    private static int openFile(String path, int slot, boolean create) {
        Slot s = slots.get(slot);
        File file = local(path);
        if (s == null || file == null || (!create && !file.isFile())) {
            return -1;
        }
        close(slot);
        try {
            s.file = new RandomAccessFile(file, create ? "rw" : "r");
            if (create) {
                s.file.setLength(0);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static synchronized int read(byte[] buffer, int count, int slot) {
        Slot s = slots.get(slot);
        if (s == null || s.file == null) {
            return -1;
        }
        wire(count);
        try {
            int done = 0;
            while (done < count) {
                int n = s.file.read(buffer, done, count - done);
                if (n < 0) {
                    break;
                }
                done += n;
            }
            return done;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static synchronized int write(byte[] buffer, int count, int slot) {
        Slot s = slots.get(slot);
        if (s == null || s.file == null) {
            return -1;
        }
        wire(count);
        try {
            s.file.write(buffer, 0, count);
            return count;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static synchronized int lseek(long offset, int whence, int slot) {
        Slot s = slots.get(slot);
        if (s == null || s.file == null || whence != 0) {
            return -1;
        }
        try {
            s.file.seek(offset);
            return (int) offset;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static synchronized int close(int slot) {
        Slot s = slots.get(slot);
        if (s == null || s.file == null) {
            return -1;
        }
        try {
            s.file.close();
        } catch (IOException ignored) {
        }
        s.file = null;
        return 0;
    }

    @Implementation
    protected static synchronized int unlink(String path, int slot) {
        File file = local(path);
        return slots.containsKey(slot) && file != null && file.isFile() && file.delete() ? 0 : -1;
    }

    private static void wire(int bytes) {
        try {
            Thread.sleep(1 + bytes / 8192);
        } catch (InterruptedException ignored) {
        }
    }

    @Resetter
    public static synchronized void reset() {
        for (Integer slot : new ArrayList<>(slots.keySet())) {
            release(slot);
        }
        export = null;
        address = null;
    }
}
