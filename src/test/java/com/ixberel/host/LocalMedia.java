package com.ixberel.host;

import android.graphics.Bitmap;
import android.os.Environment;

import com.ixberel.base.BaseStatic;
import com.ixberel.bean.FileBean;
import com.ixberel.sqlite.SqliteMediaOperation;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Media on the phone as the app keeps them, for the start and the tests: real small JPEGs (Bitmap.compress,
 * native graphics) and H.264 MP4s (jcodec, 25 frames a second) in BaseStatic.MediaPath, each with its fileList
 * row written through the app's SqliteMediaOperation. isLocal 1 is the DCAM-H album (downloaded camera files,
 * times in seconds), 2 the IWT-AGS58 album (USB captures, times in ms).
 */
public final class LocalMedia {
    private LocalMedia() {
    }

    /** BaseStatic reads the storage root once per JVM; each run's phone storage is new, so the folders follow it. */
    public static void folders() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        BaseStatic.MediaPath = root + "/ixberel/cache";
        BaseStatic.ThumbPath = root + "/ixberel/thumb";
        new File(BaseStatic.MediaPath).mkdirs();
        new File(BaseStatic.ThumbPath).mkdirs();
    }

    public static FileBean photo(String name, int color, long fileTime, int isLocal, int isNfs) throws IOException {
        File file = new File(BaseStatic.MediaPath, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return row(file, null, fileTime, isLocal, isNfs);
    }

    public static FileBean video(String name, int frames, long fileTime, int isLocal, int isNfs) throws IOException {
        File file = new File(BaseStatic.MediaPath, name);
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 25);
        Picture picture = Picture.create(64, 48, ColorSpace.RGB);
        for (int i = 0; i < frames; i++) {
            picture.fill(i * 200 / frames - 100);
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        String time = String.format("%02d:%02d", frames / 25 / 60, frames / 25 % 60);
        return row(file, time, fileTime, isLocal, isNfs);
    }

    private static FileBean row(File file, String time, long fileTime, int isLocal, int isNfs) {
        String nfsPath = isLocal == 1 ? "/DCIM/100MEDIA/" + file.getName() : null;
        FileBean bean = new FileBean(nfsPath, file.getName(), time, file.getPath(), null, file.length(), fileTime,
                0, isLocal, isNfs);
        SqliteMediaOperation.getInstence(Host.app()).Insert(bean);
        return bean;
    }

    /** What the start shows: two photos and a video in each album. */
    public static void sample() throws IOException {
        folders();
        long now = System.currentTimeMillis();
        photo("DCAM0001.jpg", 0xff3070c0, now / 1000 - 300, 1, 2);
        video("DCAM0002.mp4", 50, now / 1000 - 200, 1, 2);
        photo("DCAM0003.jpg", 0xffc07030, now / 1000 - 100, 1, 2);
        photo("2024-05-01-10-00-00.jpg", 0xff30a050, now - 30000, 2, 0);
        video("2024-05-01-10-00-10.mp4", 75, now - 20000, 2, 0);
        photo("2024-05-01-10-00-20.jpg", 0xffa03080, now - 10000, 2, 0);
    }
}
