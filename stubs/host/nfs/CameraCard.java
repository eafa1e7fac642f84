/*
 * Stands in for what the DCAM camera has recorded on its card: DCIM/100MEDIA with real small JPEG photos
 * (ImageIO) and H.264 MP4 videos (jcodec), named by their time as the camera names them (yyyyMMddHHmmss), one
 * second apart, the newest last.
 */
package com.ixberel.stub.nfs;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

public final class CameraCard {
    private static final long FIRST = 1717243200000L;

    private CameraCard() {
    }

    /** Records the photos and then the videos into sdcard/DCIM/100MEDIA; returns the folder. */
    public static File record(File sdcard, int photos, int videos) throws IOException {
        File folder = new File(sdcard, "DCIM/100MEDIA");
        folder.mkdirs();
        for (int i = 0; i < photos + videos; i++) {
            long time = FIRST + i * 1000L;
            String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
            File file = new File(folder, name + (i < photos ? ".jpg" : ".mp4"));
            if (i < photos) {
                BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
                for (int p = 0; p < 64 * 48; p++) {
                    image.setRGB(p % 64, p / 64, (i * 40 + p) * 0x10203);
                }
                ImageIO.write(image, "jpg", file);
            } else {
                SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 25);
                for (int f = 0; f < 50; f++) {
                    Picture picture = Picture.create(160, 120, ColorSpace.RGB);
                    byte[] data = picture.getPlaneData(0);
                    for (int p = 0; p < data.length; p++) {
                        data[p] = (byte) ((p / 3 % 160 + f * 4 + i * 50) & 0xf0);
                    }
                    encoder.encodeNativeFrame(picture);
                }
                encoder.finish();
            }
            file.setLastModified(time);
        }
        return folder;
    }
}
