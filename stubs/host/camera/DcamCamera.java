/*
 * Stands in for the DCAM WiFi sport camera: a UDP server on 127.0.0.1:5050 serving the phone that logged in last.
 * It checks each command frame (head 14 0C 0B 0B, length, checksum), answers it to its sender with code + 1,
 * a result byte and value bytes, keeps the settings it was given, installs an upgrade only from a firmware file
 * at the root of the card that ShadowNFSVideo serves as its /sdcard (0x13 without one, 0x12 while recording),
 * sends the unasked messages (firmware version and battery once its clock is set, recording status, photo and
 * video names, named by its clock) and from START_RTP to STOP_RTP/LOGOUT streams real H.264 (jcodec, 320x240,
 * 10 fps) as RTP behind an 8-byte prefix to the address and port the phone names.
 */
package com.ixberel.stub.camera;

import com.ixberel.stub.nfs.ShadowNFSVideo;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.Closeable;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DcamCamera {
    public static final String NAME = "DCAM-H", VERSION = "1.0.2.20240601";
    /** GET code, SET code of each setting. */
    private static final int[][] GET_SET = {{0x32, 0x30}, {0x3A, 0x38}, {0x3E, 0x3C}, {0x62, 0x60}, {0x66, 0x64},
            {0x72, 0x70}, {0x92, 0x94}};
    private static List<byte[]> clip;
    private static DcamCamera camera;

    private final DatagramSocket socket = new DatagramSocket(5050, InetAddress.getLoopbackAddress());
    private final Map<Integer, byte[]> settings = new ConcurrentHashMap<>();
    private final Set<Integer> refused = ConcurrentHashMap.newKeySet();
    private final List<Integer> heard = new CopyOnWriteArrayList<>();
    private final List<String> files = new CopyOnWriteArrayList<>();
    private volatile SocketAddress phone, lastPhone;
    private volatile InetSocketAddress rtpTarget;
    private volatile long clockBase, clockAt = System.currentTimeMillis(), recordStart = -1;
    private volatile int battery = 80, totalMb = 30000, freeMb = 24000;
    private volatile boolean card = true;

    /** A camera installs only what is on its card: a firmware file at the root of the /sdcard it serves. */
    private boolean firmwareOnCard() {
        File sdcard = ShadowNFSVideo.export();
        String[] names = sdcard == null ? null : sdcard.list((dir, name) -> name.endsWith("FpvCamSysFW.bin"));
        return card && names != null && names.length > 0;
    }

    private DcamCamera() throws Exception {
        settings.put(0x38, new byte[]{0, 0, 0, 3});
        new Thread(this::serve, "dcam-udp").start();
    }

    /**
     * Switches a fresh camera on (any earlier one, of any test sandbox, is switched off first); while a run in
     * another process holds the camera's port, waits for it (up to 3 minutes).
     */
    public static synchronized DcamCamera start() {
        try {
            Object old = System.getProperties().get(DcamCamera.class.getName());
            if (old instanceof Closeable) {
                ((Closeable) old).close();
            }
            clip = clip == null ? encodeClip() : clip;
            camera = null;
            for (long end = System.currentTimeMillis() + 180000; camera == null; ) {
                try {
                    camera = new DcamCamera();
                } catch (java.net.BindException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                    Thread.sleep(200);
                }
            }
            System.getProperties().put(DcamCamera.class.getName(), (Closeable) camera::off);
            return camera;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static DcamCamera get() {
        return camera;
    }

    /** Switches the camera off: no more answers, no more stream. */
    public void off() {
        rtpTarget = null;
        socket.close();
    }

    /** The command codes the phone sent, in order. */
    public List<Integer> heard() {
        return heard;
    }

    /** The names of the photos and videos the camera recorded, in order. */
    public List<String> files() {
        return files;
    }

    /** The value the camera holds for a setting, by its SET code. */
    public int setting(int setCode) {
        byte[] v = settings.getOrDefault(setCode, new byte[4]);
        return setCode == 0x3C || setCode == 0x60 || setCode == 0x70 ? v[0] : v[3];
    }

    /** Makes the camera answer this command with a failure (result 1), as older firmware does. */
    public void refuse(int cmd) {
        refused.add(cmd);
    }

    public void card(boolean present, int totalMb, int freeMb) {
        this.card = present;
        this.totalMb = totalMb;
        this.freeMb = freeMb;
    }

    /** The battery level changes; the camera reports it. */
    public void battery(int percent) {
        battery = percent;
        push(24, new byte[]{0, 0, 0, (byte) percent});
    }

    /** Sets the camera's own clock (local time, yyyyMMddHHmmss). */
    public void clock(String time) throws ParseException {
        clockBase = utc().parse(time).getTime();
        clockAt = System.currentTimeMillis();
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private String record(String type) {
        files.add(utc().format(clockBase + System.currentTimeMillis() - clockAt) + type);
        return files.get(files.size() - 1);
    }

    private void serve() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                handle(Arrays.copyOf(buf, p.getLength()), p.getSocketAddress());
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(byte[] f, SocketAddress from) throws Exception {
        if (f.length < 12 || f[0] != 0x14 || f[1] != 0x0C || f[2] != 0x0B || f[3] != 0x0B
                || ((f[4] & 0xFF) << 8 | f[5] & 0xFF) != f.length - 8 || checksum(f) != 0) {
            return;
        }
        int cmd = f[11] & 0xFF;
        if (cmd == 0x10) {
            phone = lastPhone = from;
        } else if (!from.equals(lastPhone)) {
            return;
        }
        heard.add(cmd);
        ByteBuffer data = ByteBuffer.wrap(f, 12, f.length - 12);
        if (cmd == 0x14 || phone == null) {
            return;
        }
        if (refused.contains(cmd)) {
            phone = cmd == 0x10 ? null : phone;
            send(from, frame(cmd + 1, new byte[]{1, 0, 0, 0, 0}));
            return;
        }
        byte[] value = new byte[4];
        if (cmd == 0x15) {
            clockBase = (data.getInt() & 0xFFFFFFFFL) * 1000;
            clockAt = System.currentTimeMillis();
            byte[] n = NAME.getBytes(), v = VERSION.getBytes();
            push(22, ByteBuffer.allocate(3 + n.length + v.length).put((byte) n.length).put(n).put((byte) 0)
                    .put((byte) v.length).put(v).array());
            battery(battery);
            return;
        } else if (cmd == 0x12 || cmd == 0x22) {
            rtpTarget = null;
            phone = cmd == 0x12 ? null : phone;
        } else if (cmd == 0x20) {
            byte[] ip = new byte[4];
            data.get(ip);
            boolean idle = rtpTarget == null;
            rtpTarget = new InetSocketAddress(InetAddress.getByAddress(ip), data.getShort() & 0xFFFF);
            if (idle && rtpTarget.getAddress().isLoopbackAddress()) {
                new Thread(this::stream, "dcam-rtp").start();
            }
        } else if (cmd == 0x40) {
            recordStart = System.currentTimeMillis();
        } else if (cmd == 0xB0 && recordStart >= 0) {
            value = new byte[]{0, 0, 0, 0x12};
        } else if (cmd == 0xB0 && !firmwareOnCard()) {
            value = new byte[]{0, 0, 0, 0x13};
        } else if (cmd == 0x80) {
            value = ByteBuffer.allocate(12).put(3, (byte) (card ? 1 : 0)).putInt(4, totalMb).putInt(8, freeMb).array();
        }
        for (int[] gs : GET_SET) {
            if (cmd == gs[1]) {
                settings.put(cmd, Arrays.copyOf(Arrays.copyOfRange(f, 12, f.length), 4));
            } else if (cmd == gs[0]) {
                value = settings.getOrDefault(gs[1], value);
            }
        }
        boolean ok = !(cmd == 0xB0 && value[3] != 0);
        send(from, frame(cmd + 1, ByteBuffer.allocate(1 + value.length).put((byte) (ok ? 0 : value[3])).put(value)
                .array()));
        if (cmd == 0x40) {
            push(23, new byte[]{1, 0, 0, 0, 0});
        } else if (cmd == 0x44 && recordStart >= 0) {
            int secs = (int) ((System.currentTimeMillis() - recordStart) / 1000);
            recordStart = -1;
            byte[] path = ("/mnt/sd/DCIM/" + record(".mp4")).getBytes();
            freeMb -= secs + 1;
            push(23, new byte[5]);
            push(85, ByteBuffer.allocate(7 + path.length).putShort((short) secs).putInt((secs + 1) << 20)
                    .put((byte) path.length).put(path).array());
        } else if (cmd == 0x52) {
            byte[] name = record(".jpg").getBytes();
            freeMb -= 2;
            push(84, ByteBuffer.allocate(5 + name.length).putInt(2 << 20).put((byte) name.length).put(name).array());
        }
    }

    private void push(int code, byte[] data) {
        SocketAddress to = phone;
        if (to != null) {
            send(to, frame(code, data));
        }
    }

    /** Camera to phone: the phone's head with its two ends swapped, length, checksum, 70 01 00 code, data. */
    private static byte[] frame(int code, byte[] data) {
        byte[] f = Arrays.copyOf(new byte[]{0x14, 0x0B, 0x0C, 0x0B, 0, 0, 0, 0, 0x70, 0x01, 0, (byte) code},
                12 + data.length);
        System.arraycopy(data, 0, f, 12, data.length);
        return seal(f);
    }

    /** Writes the length after the 8-byte head (bytes 4-5) and the checksum over the whole (bytes 6-7). */
    private static byte[] seal(byte[] f) {
        f[4] = (byte) ((f.length - 8) >> 8);
        f[5] = (byte) (f.length - 8);
        int ck = checksum(f);
        f[6] = (byte) (ck >> 8);
        f[7] = (byte) ck;
        return f;
    }

    /** Inverted 16-bit ones' complement sum of big-endian pairs; 0 over a frame that carries its checksum. */
    private static int checksum(byte[] b) {
        long sum = 0;
        for (int i = 0; i < b.length; i += 2) {
            sum += (b[i] & 0xFF) << 8 | (i + 1 < b.length ? b[i + 1] & 0xFF : 0);
        }
        while (sum > 0xFFFF) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }
        return (int) (~sum & 0xFFFF);
    }

    private void send(SocketAddress to, byte[] b) {
        try {
            socket.send(new DatagramPacket(b, b.length, to));
        } catch (Exception e) {
            if (!socket.isClosed()) {
                e.printStackTrace();
            }
        }
    }

    /** RTP (PT 96, 90 kHz): each NAL unit alone or as FU-A fragments, the marker on an access unit's last. */
    private void stream() {
        int seq = 0xFFF0;
        for (int frame = 0; rtpTarget != null; frame++) {
            byte[] au = clip.get(frame % clip.size());
            List<Integer> starts = new ArrayList<>();
            for (int i = 0; i + 4 <= au.length; i++) {
                if (au[i] == 0 && au[i + 1] == 0 && au[i + 2] == 0 && au[i + 3] == 1) {
                    starts.add(i + 4);
                }
            }
            for (int k = 0; k < starts.size(); k++) {
                int start = starts.get(k), end = k + 1 < starts.size() ? starts.get(k + 1) - 4 : au.length;
                boolean whole = end - start <= 1200;
                for (int off = whole ? start : start + 1; off < end; off += whole ? end : 1200) {
                    int len = whole ? end - start : Math.min(1200, end - off);
                    boolean last = off + len >= end;
                    ByteBuffer d = ByteBuffer.allocate(22 + len);
                    d.put(new byte[]{0x14, 0x0B, 0x0C, 0, 0, 0, 0, 0, (byte) 0x80,
                            (byte) ((last && k == starts.size() - 1 ? 0x80 : 0) | 96)});
                    d.putShort((short) seq++).putInt(frame * 9000).putInt(0x44434D48);
                    if (!whole) {
                        d.put((byte) (au[start] & 0xE0 | 28)).put((byte) ((off == start + 1 ? 0x80 : 0)
                                | (last ? 0x40 : 0) | au[start] & 0x1F));
                    }
                    d.put(au, off, len);
                    InetSocketAddress to = rtpTarget;
                    if (to != null) {
                        send(to, seal(Arrays.copyOf(d.array(), d.position())));
                    }
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Ten frames of a moving gradient: an IDR with SPS/PPS, then P frames (Annex-B), looped. */
    private static List<byte[]> encodeClip() {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        encoder.setKeyInterval(10);
        Picture picture = Picture.create(320, 240, ColorSpace.YUV420J);
        List<byte[]> frames = new ArrayList<>();
        for (int f = 0; f < 10; f++) {
            byte[] y = picture.getPlaneData(0);
            for (int i = 0; i < y.length; i++) {
                y[i] = (byte) ((i % 320 + i / 320 + f * 8) % 256 - 128);
            }
            ByteBuffer out = encoder.encodeFrame(picture,
                    ByteBuffer.allocate(encoder.estimateBufferSize(picture))).getData();
            frames.add(Arrays.copyOfRange(out.array(), out.arrayOffset() + out.position(),
                    out.arrayOffset() + out.limit()));
        }
        return frames;
    }
}
