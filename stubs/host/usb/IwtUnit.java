/*
 * Stands in for the IWT-AGS58 USB accessory unit: the accessory's end of the link. It speaks DFrame/DProtocol:
 * answers ATTACH with its name and version and resolution/fps, then reports battery and channel every 2 s; streams
 * real H.264 (jcodec's encoder) in RTP video frames from START until STOP; sets and searches channels; takes a
 * firmware push (announce, chunks, activate), acknowledging each step. Like a USB bulk link, it writes one whole
 * frame per write, paced so that each of the app's reads gets one frame.
 */
package com.ixberel.stub.usb;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IwtUnit {
    public final String name = "IWT-AGS58";
    public volatile String version = "1.0.3.20180316121212";
    public final int width = 176, height = 144, fps = 25;
    public volatile int battery = 77;
    public volatile int channel = 23;
    /** The channel a search finds free. */
    public volatile int clearChannel = 37;
    /** Every message id the app sent, in order. */
    public final List<Integer> orders = new CopyOnWriteArrayList<>();
    /** The firmware image and version last activated. */
    public volatile byte[] firmware;
    private byte[] image;
    private String imageMd5;
    /** A hung unit sends nothing. */
    public volatile boolean silent;
    private volatile boolean streaming;
    private volatile SocketChannel link;

    /** Takes the link's far end and runs the unit on it. */
    void start(SocketChannel channel) {
        link = channel;
        thread(this::readLoop);
    }

    public void close() {
        streaming = false;
        SocketChannel old = link;
        link = null;
        try {
            if (old != null) old.close();
        } catch (IOException ignored) {
        }
    }

    /** Name and version (0x03). */
    public void reportVersion() {
        send(10, ("\0\3" + name + "\0" + version + "\0").getBytes());
    }

    /** The air unit's link is lost (0x21). */
    public void linkLost() {
        msg(0x21);
    }

    public void setBattery(int percent) {
        battery = percent;
        msg(0x04, percent);
    }

    private void status() {
        msg(0x04, battery);
        msg(0x25, channel);
    }

    private void readLoop() {
        SocketChannel in = link;
        try {
            while (link == in) {
                ByteBuffer head = ByteBuffer.allocate(8);
                fill(in, head);
                ByteBuffer frame = ByteBuffer.allocate(8 + (head.getShort(4) & 0xFFFF));
                frame.put(head.array());
                fill(in, frame);
                byte[] f = frame.array();
                if (f[3] == 10 && sum(f) == 0xFFFF) {
                    order(Arrays.copyOfRange(f, 8, f.length));
                }
            }
        } catch (IOException e) {
            // the app closed the accessory
        }
    }

    private void order(byte[] p) {
        int id = p[1] & 0xFF;
        orders.add(id);
        ByteBuffer b = ByteBuffer.wrap(p);
        switch (id) {
            case 0xF0:
                reportVersion();
                pause(300); // the app stores it before it reads on
                msg(0xF3, width >> 8, width & 0xFF, height >> 8, height & 0xFF, 0, fps);
                SocketChannel attached = link;
                thread(() -> {
                    while (link == attached) {
                        status();
                        pause(2000);
                    }
                });
                break;
            case 0xF1:
                if (!streaming) {
                    streaming = true;
                    thread(this::stream);
                }
                break;
            case 0xF2:
                streaming = false;
                break;
            case 0x26:
                channel = p[2] == 0 ? clearChannel : p[2] & 0xFF;
                msg(0x25, channel);
                break;
            case 0x12:
                image = new byte[b.getInt(4)];
                imageMd5 = new String(p, 8, 32);
                msg(0x01, id);
                break;
            case 0x13:
                System.arraycopy(p, 8, image, b.getInt(4) & 0x7FFFFFFF, b.getShort(2));
                msg(0x01, id);
                break;
            case 0x14:
                boolean good = md5(image).equals(imageMd5);
                if (good) {
                    firmware = image;
                    version = new String(p, 4, b.getShort(2));
                }
                msg(good ? 0x01 : 0x02, id);
                break;
        }
    }

    /** H.264 from jcodec, each access unit (SPS+PPS+IDR, or P) in RTP packets: single NAL or FU-A. */
    private void stream() {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        encoder.setKeyInterval(fps);
        Picture pic = Picture.create(width, height, ColorSpace.YUV420J);
        ByteBuffer out = ByteBuffer.allocate(width * height * 3);
        int seq = 0;
        for (int n = 0; streaming && link != null; n++) {
            long due = System.currentTimeMillis() + 1000 / fps;
            byte[] y = pic.getData()[0];
            for (int i = 0; i < y.length; i++) {
                y[i] = (byte) ((i % width + i / width + 4 * n) % 200 - 100);
            }
            out.clear();
            ByteBuffer au = encoder.encodeFrame(pic, out).getData();
            byte[] bytes = new byte[au.remaining()];
            au.get(bytes);
            for (int s = 4, e; s < bytes.length; s = e + 4) {
                for (e = s; e < bytes.length && !(e + 3 < bytes.length && bytes[e] == 0 && bytes[e + 1] == 0
                        && bytes[e + 2] == 0 && bytes[e + 3] == 1); e++) {
                }
                boolean last = e == bytes.length;
                if (e - s <= 1400) {
                    rtp(seq++, n, last, new byte[0], bytes, s, e - s);
                    continue;
                }
                for (int off = s + 1, len; off < e; off += len) {
                    len = Math.min(1400, e - off);
                    int fu = (off == s + 1 ? 0x80 : 0) | (off + len == e ? 0x40 : 0) | bytes[s] & 0x1F;
                    rtp(seq++, n, last && off + len == e, new byte[]{(byte) (bytes[s] & 0xE0 | 28), (byte) fu},
                            bytes, off, len);
                }
            }
            pause(due - System.currentTimeMillis());
        }
    }

    private void rtp(int seq, int n, boolean mark, byte[] head, byte[] data, int off, int len) {
        ByteBuffer p = ByteBuffer.allocate(12 + head.length + len);
        p.put((byte) 0x80).put((byte) (mark ? 0xE0 : 0x60)).putShort((short) seq).putInt(n * 3600).putInt(0x1A2B3C4D);
        send(2, p.put(head).put(data, off, len).array());
    }

    /** A DProtocol message: 0, id, body. */
    private void msg(int id, int... body) {
        byte[] p = new byte[2 + body.length];
        p[1] = (byte) id;
        for (int i = 0; i < body.length; i++) {
            p[2 + i] = (byte) body[i];
        }
        send(10, p);
    }

    /** One frame per write: 'A', app (0x0B), unit (0x03), type, length, checksum, payload. */
    private synchronized void send(int type, byte[] payload) {
        SocketChannel out = link;
        if (silent || out == null) {
            return;
        }
        byte[] f = new byte[8 + payload.length];
        f[0] = 0x41;
        f[1] = 0x0B;
        f[2] = 0x03;
        f[3] = (byte) type;
        f[4] = (byte) (payload.length >> 8);
        f[5] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 8, payload.length);
        int ck = ~sum(f) & 0xFFFF;
        f[6] = (byte) (ck >> 8);
        f[7] = (byte) ck;
        try {
            out.write(ByteBuffer.wrap(f));
        } catch (IOException e) {
            return;
        }
        pause(type == 2 ? 8 : 50);
    }

    /** One's-complement sum of the big-endian 16-bit words. */
    private static int sum(byte[] f) {
        int s = 0;
        for (int i = 0; i < f.length; i += 2) {
            s += (f[i] & 0xFF) << 8 | (i + 1 < f.length ? f[i + 1] & 0xFF : 0);
            s = (s & 0xFFFF) + (s >>> 16);
        }
        return s;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder(
                    new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16));
            while (hex.length() < 32) hex.insert(0, '0');
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void fill(SocketChannel in, ByteBuffer b) throws IOException {
        while (b.hasRemaining()) {
            if (in.read(b) < 0) throw new IOException("closed");
        }
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "iwt-unit");
        t.setDaemon(true);
        t.start();
    }

    private static void pause(long ms) {
        try {
            if (ms > 0) Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
