/*
 * Imitates the playback library's port-based player in plain Java. Each call looks up its port
 * and, when it fails, stores an error code that getLastError reports. Frames reach only the
 * callbacks and are never drawn on any surface.
 */
package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the native decoder/renderer (reads the StreamFormat stream, not a codec). Up to 16
 * independent ports. A stream port renders each frame given to inputData after play(): the display
 * callback and then the pre-record callback (the frame only; the caller writes its own header) are
 * called on the inputting thread. A file port (openFile: header + frames) renders from its own daemon
 * thread after play(), at the file's frame rate (changed by fast/slow), then calls onPlayEnd on
 * that thread; onFileRefDone is called on the openFile caller's thread. Callbacks run without the
 * player's lock held, so they may call the player. A picture is a solid grey JPEG of the header's size.
 */
public class Player {
    public static class MPInteger {
        public int value;
    }

    public static class MPRect {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public static class MPSystemTime {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int min;
        public int sec;
        public int ms;
    }

    private static final int MAX_PORTS = 16;
    private static final int MAX_SPEED = 4;
    private static final int ERR_PORT = 1;
    private static final int ERR_PARA = 2;
    private static final int ERR_ORDER = 3;
    private static final int ERR_DATA = 4;
    private static final int ERR_BUF_OVER = 5;
    private static final int ERR_FILE = 6;

    private static final Player INSTANCE = new Player();

    private final Port[] ports = new Port[MAX_PORTS];
    private int lastError;

    private static final class Port {
        int error;
        boolean streamOpen;
        List<byte[]> fileFrames;
        int width;
        int height;
        int fps;
        boolean playing;
        boolean paused;
        int speed;
        int generation;
        int currentFrame;
        boolean rendered;
        long frameSeconds;
        boolean preRecord;
        MPRect region;
        PlayerCallBack.PlayerDisplayCB displayCB;
        PlayerCallBack.PlayerPreRecordCB preRecordCB;
        PlayerCallBack.PlayerFileRefCB fileRefCB;
        PlayerCallBack.PlayerPlayEndCB endCB;
    }

    public static Player getInstance() {
        return INSTANCE;
    }

    public synchronized int getPort() {
        for (int i = 0; i < MAX_PORTS; i++) {
            if (ports[i] == null) {
                ports[i] = new Port();
                return i;
            }
        }
        lastError = ERR_PORT;
        return -1;
    }

    public synchronized boolean freePort(int port) {
        if (get(port) == null) {
            return false;
        }
        ports[port] = null;
        return true;
    }

    public synchronized int getLastError(int port) {
        Port p = port >= 0 && port < MAX_PORTS ? ports[port] : null;
        return p != null ? p.error : lastError;
    }

    /**
     * The mode is ignored and only the port is checked, whereas the library sets the port's stream
     * open mode from it.
     */
    public synchronized boolean setStreamOpenMode(int port, int mode) {
        return get(port) != null;
    }

    public synchronized boolean openStream(int port, byte[] header, int size, int bufSize) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (p.streamOpen || p.fileFrames != null) {
            return fail(p, ERR_ORDER);
        }
        if (!open(p, header, size)) {
            return fail(p, ERR_DATA);
        }
        p.streamOpen = true;
        return true;
    }

    public synchronized boolean closeStream(int port) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (!p.streamOpen) {
            return fail(p, ERR_ORDER);
        }
        p.streamOpen = false;
        p.playing = false;
        return true;
    }

    /**
     * Type and enable are ignored and only the port is checked, whereas the library switches the
     * rendering of that private data on or off.
     */
    public synchronized boolean renderPrivateData(int port, int type, int enable) {
        return get(port) != null;
    }

    public synchronized boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB cb) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        p.displayCB = cb;
        return true;
    }

    public boolean play(final int port, SurfaceHolder holder) {
        final Port p;
        final int generation;
        synchronized (this) {
            p = get(port);
            if (p == null) {
                return false;
            }
            // The holder is only checked for null and nothing is ever drawn on it, whereas the
            // library renders the decoded video onto that surface.
            if (holder == null) {
                return fail(p, ERR_PARA);
            }
            if (!p.streamOpen && p.fileFrames == null) {
                return fail(p, ERR_ORDER);
            }
            p.paused = false;
            if (p.playing) {
                return true;
            }
            p.playing = true;
            if (p.fileFrames == null) {
                return true;
            }
            generation = ++p.generation;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                playFile(port, p, generation);
            }
        }, "player-file-" + port);
        t.setDaemon(true);
        t.start();
        return true;
    }

    public synchronized boolean stop(int port) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        p.playing = false;
        p.paused = false;
        p.generation++;
        return true;
    }

    public synchronized boolean pause(int port, int pause) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, ERR_ORDER);
        }
        p.paused = pause == 1;
        return true;
    }

    public boolean inputData(int port, byte[] data, int size) {
        Port p;
        synchronized (this) {
            p = get(port);
            if (p == null) {
                return false;
            }
            if (!p.streamOpen) {
                return fail(p, ERR_ORDER);
            }
            if (!StreamFormat.isFrame(data, size)) {
                return fail(p, ERR_DATA);
            }
            if (!p.playing || p.paused) {
                return true;
            }
        }
        render(port, p, data, size);
        return true;
    }

    public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (!p.rendered) {
            return fail(p, ERR_ORDER);
        }
        width.value = p.width;
        height.value = p.height;
        return true;
    }

    public boolean getJPEG(int port, byte[] buf, int bufSize, MPInteger size) {
        Port p;
        int width;
        int height;
        synchronized (this) {
            p = get(port);
            if (p == null) {
                return false;
            }
            if (!p.rendered) {
                return fail(p, ERR_ORDER);
            }
            width = p.width;
            height = p.height;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0x808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            synchronized (this) {
                return fail(p, ERR_DATA);
            }
        }
        byte[] jpeg = out.toByteArray();
        if (buf == null || jpeg.length > bufSize || jpeg.length > buf.length) {
            synchronized (this) {
                return fail(p, ERR_BUF_OVER);
            }
        }
        System.arraycopy(jpeg, 0, buf, 0, jpeg.length);
        size.value = jpeg.length;
        return true;
    }

    /**
     * Only checks that the port is playing; no audio is output, unlike the library, which plays
     * the stream's sound.
     */
    public synchronized boolean playSound(int port) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        return p.playing || fail(p, ERR_ORDER);
    }

    /**
     * Always true and does nothing, whereas the library stops the sound output it started.
     */
    public boolean stopSound() {
        return true;
    }

    /**
     * Region and holder are ignored, so no extra window ever shows video, whereas the library
     * attaches that surface to the given display region.
     */
    public synchronized boolean setVideoWindow(int port, int region, SurfaceHolder holder) {
        return get(port) != null;
    }

    /**
     * The decode flag is ignored and only the port is checked, whereas the library uses it to
     * choose hardware or software decoding.
     */
    public synchronized boolean setHardDecode(int port, int decode) {
        return get(port) != null;
    }

    public synchronized boolean getSystemTime(int port, MPSystemTime time) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (!p.rendered) {
            return fail(p, ERR_ORDER);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(p.frameSeconds * 1000);
        time.year = c.get(Calendar.YEAR);
        time.month = c.get(Calendar.MONTH) + 1;
        time.day = c.get(Calendar.DAY_OF_MONTH);
        time.hour = c.get(Calendar.HOUR_OF_DAY);
        time.min = c.get(Calendar.MINUTE);
        time.sec = c.get(Calendar.SECOND);
        time.ms = 0;
        return true;
    }

    public synchronized boolean fast(int port) {
        return changeSpeed(port, 1);
    }

    public synchronized boolean slow(int port) {
        return changeSpeed(port, -1);
    }

    public synchronized boolean setDisplayRegion(int port, int region, MPRect src, SurfaceHolder holder, int enable) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        // The rectangle is checked and stored, but render never reads p.region, so the picture is
        // never cropped or shown on the holder, unlike the library, which displays that part of
        // the picture there.
        if (src != null && (src.left < 0 || src.top < 0 || src.left >= src.right || src.top >= src.bottom
                || src.right > p.width || src.bottom > p.height)) {
            return fail(p, ERR_PARA);
        }
        if (src == null) {
            p.region = null;
        } else {
            p.region = new MPRect();
            p.region.left = src.left;
            p.region.top = src.top;
            p.region.right = src.right;
            p.region.bottom = src.bottom;
        }
        return true;
    }

    public synchronized boolean setPreRecordFlag(int port, boolean flag) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        p.preRecord = flag;
        return true;
    }

    public synchronized boolean setPreRecordCallBack(int port, PlayerCallBack.PlayerPreRecordCB cb) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        p.preRecordCB = cb;
        return true;
    }

    public synchronized boolean setFileRefCB(int port, PlayerCallBack.PlayerFileRefCB cb) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        p.fileRefCB = cb;
        return true;
    }

    public synchronized boolean setFileEndCB(int port, PlayerCallBack.PlayerPlayEndCB cb) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        p.endCB = cb;
        return true;
    }

    public boolean openFile(int port, String path) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            bytes = null;
        }
        List<byte[]> frames = new ArrayList<>();
        boolean valid = bytes != null && StreamFormat.parseHeader(bytes, bytes.length) != null;
        for (int off = StreamFormat.HEADER_SIZE; valid && off + StreamFormat.FRAME_SIZE <= bytes.length;
                off += StreamFormat.FRAME_SIZE) {
            byte[] frame = Arrays.copyOfRange(bytes, off, off + StreamFormat.FRAME_SIZE);
            valid = StreamFormat.isFrame(frame, frame.length);
            frames.add(frame);
        }
        PlayerCallBack.PlayerFileRefCB ref;
        synchronized (this) {
            Port p = get(port);
            if (p == null) {
                return false;
            }
            if (p.streamOpen || p.fileFrames != null) {
                return fail(p, ERR_ORDER);
            }
            if (!valid) {
                return fail(p, ERR_FILE);
            }
            open(p, bytes, StreamFormat.HEADER_SIZE);
            p.fileFrames = frames;
            p.currentFrame = 0;
            ref = p.fileRefCB;
        }
        if (ref != null) {
            ref.onFileRefDone(port);
        }
        return true;
    }

    public synchronized boolean closeFile(int port) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (p.fileFrames == null) {
            return fail(p, ERR_ORDER);
        }
        p.fileFrames = null;
        p.playing = false;
        p.generation++;
        return true;
    }

    /** Seconds in the open file (frame count / fps), or -1. */
    public synchronized long getFileTime(int port) {
        Port p = file(port);
        return p == null ? -1 : p.fileFrames.size() / p.fps;
    }

    public synchronized int getFileTotalFrames(int port) {
        Port p = file(port);
        return p == null ? -1 : p.fileFrames.size();
    }

    public synchronized boolean setCurrentFrameNum(int port, int frameNum) {
        Port p = file(port);
        if (p == null) {
            return false;
        }
        if (frameNum < 0 || frameNum >= p.fileFrames.size()) {
            return fail(p, ERR_PARA);
        }
        p.currentFrame = frameNum;
        return true;
    }

    /** Seconds played in the open file (current frame / fps), or -1. */
    public synchronized int getPlayedTime(int port) {
        Port p = file(port);
        return p == null ? -1 : p.currentFrame / p.fps;
    }

    /** The file port's thread: renders frame after frame, then reports the end. */
    private void playFile(int port, Port p, int generation) {
        while (true) {
            byte[] frame = null;
            boolean ended = false;
            long sleep;
            PlayerCallBack.PlayerPlayEndCB end;
            synchronized (this) {
                if (ports[port] != p || p.generation != generation) {
                    return;
                }
                sleep = Math.max(1L, Math.round(1000.0 / (p.fps * Math.pow(2, p.speed))));
                end = p.endCB;
                if (p.currentFrame >= p.fileFrames.size()) {
                    p.playing = false;
                    p.generation++;
                    ended = true;
                } else if (!p.paused) {
                    frame = p.fileFrames.get(p.currentFrame++);
                }
            }
            if (ended) {
                if (end != null) {
                    end.onPlayEnd(port);
                }
                return;
            }
            if (frame != null) {
                render(port, p, frame, frame.length);
            }
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void render(int port, Port p, byte[] frame, int size) {
        PlayerCallBack.PlayerDisplayCB display;
        PlayerCallBack.PlayerPreRecordCB preRecord;
        int width;
        int height;
        int stamp;
        synchronized (this) {
            if (ports[port] != p) {
                return;
            }
            p.rendered = true;
            p.frameSeconds = StreamFormat.frameSeconds(frame);
            display = p.displayCB;
            width = p.width;
            height = p.height;
            stamp = StreamFormat.frameNumber(frame) * 1000 / p.fps;
            preRecord = p.preRecord ? p.preRecordCB : null;
        }
        if (display != null) {
            display.onDisplay(port, frame, size, width, height, stamp, 3, 0);
        }
        if (preRecord != null) {
            preRecord.onPreRecord(port, frame, size);
        }
    }

    private boolean open(Port p, byte[] header, int size) {
        int[] h = StreamFormat.parseHeader(header, size);
        if (h == null) {
            return false;
        }
        p.width = h[0];
        p.height = h[1];
        p.fps = h[2];
        p.rendered = false;
        return true;
    }

    private boolean changeSpeed(int port, int step) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (Math.abs(p.speed + step) > MAX_SPEED) {
            return fail(p, ERR_PARA);
        }
        p.speed += step;
        return true;
    }

    private Port file(int port) {
        Port p = get(port);
        if (p != null && p.fileFrames == null) {
            fail(p, ERR_ORDER);
            return null;
        }
        return p;
    }

    private Port get(int port) {
        Port p = port >= 0 && port < MAX_PORTS ? ports[port] : null;
        if (p == null) {
            lastError = ERR_PORT;
        }
        return p;
    }

    private boolean fail(Port p, int error) {
        p.error = error;
        return false;
    }
}
