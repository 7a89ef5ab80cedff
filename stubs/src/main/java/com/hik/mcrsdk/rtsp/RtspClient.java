package com.hik.mcrsdk.rtsp;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.MediaPlayer.PlayM4.StreamFormat;

/**
 * Stand-in for the native RTSP client (a device that streams): each started engine runs a daemon
 * thread that calls back first the stream header (data type 1, 704x576 at 25 fps) and then one
 * frame (data type 2) per 1/25 s at speed 0. Live frames carry the wall-clock time; playback
 * frames carry record time from start to end (1 s per 25 frames), then delivery stops. Callbacks
 * run on the stream thread under the engine's lock, so once stopRtspProc returns no callback runs.
 * No messages are sent. The engine refuses to start before initLib().
 */
public class RtspClient {
    private static final int ERR_NOT_INIT = 1;
    private static final int ERR_HANDLE = 2;
    private static final int ERR_URL = 3;
    private static final int ERR_PARAM = 4;
    private static final int ERR_STATE = 5;
    private static final int FPS = 25;
    private static final int MAX_SPEED = 4;

    private static final RtspClient INSTANCE = new RtspClient();
    private static volatile boolean libReady;

    private final Map<Integer, Engine> engines = new HashMap<>();
    private int nextHandle;
    private volatile int lastError;

    private static final class Engine {
        final RtspClientCallback callback;
        Thread thread;
        volatile boolean running;
        volatile boolean paused;
        volatile int speed;

        Engine(RtspClientCallback callback) {
            this.callback = callback;
        }
    }

    public static RtspClient getInstance() {
        return INSTANCE;
    }

    public static boolean initLib() {
        libReady = true;
        return true;
    }

    public synchronized int createRtspClientEngine(RtspClientCallback cb, int transMode) {
        if (!libReady) {
            lastError = ERR_NOT_INIT;
            return -1;
        }
        if (cb == null) {
            lastError = ERR_PARAM;
            return -1;
        }
        int handle = nextHandle++;
        engines.put(handle, new Engine(cb));
        return handle;
    }

    public boolean startRtspProc(int handle, String url, String user, String password) {
        return start(handle, url, -1, -1);
    }

    public boolean playbackByTime(int handle, String url, String user, String password, ABS_TIME start, ABS_TIME end) {
        if (start == null || end == null || seconds(start) >= seconds(end)) {
            lastError = ERR_PARAM;
            return false;
        }
        return start(handle, url, seconds(start), seconds(end));
    }

    public boolean pause(int handle) {
        Engine e = running(handle);
        if (e == null) {
            return false;
        }
        e.paused = true;
        return true;
    }

    public boolean resume(int handle) {
        Engine e = running(handle);
        if (e == null) {
            return false;
        }
        e.paused = false;
        return true;
    }

    public boolean playbackFast(int handle) {
        return changeSpeed(handle, 1);
    }

    public boolean playbackSlow(int handle) {
        return changeSpeed(handle, -1);
    }

    public boolean stopRtspProc(int handle) {
        Engine e;
        synchronized (this) {
            e = engines.get(handle);
        }
        if (e == null) {
            lastError = ERR_HANDLE;
            return false;
        }
        synchronized (e) {
            e.running = false;
        }
        if (e.thread != null && e.thread != Thread.currentThread()) {
            e.thread.interrupt();
        }
        return true;
    }

    public boolean releaseRtspClientEngineer(int handle) {
        if (!stopRtspProc(handle)) {
            return false;
        }
        synchronized (this) {
            engines.remove(handle);
        }
        return true;
    }

    public int getLastError() {
        return lastError;
    }

    public String generatePlaybackUrl(PlaybackInfo info) {
        if (info == null || isEmpty(info.getMagIp()) || isEmpty(info.getPlaybackUrl())) {
            lastError = ERR_PARAM;
            return null;
        }
        return "rtsp://" + info.getMagIp() + ":" + info.getMagPort() + "/" + info.getPlaybackUrl();
    }

    private boolean start(final int handle, String url, final long startSec, final long endSec) {
        final Engine e;
        synchronized (this) {
            e = engines.get(handle);
        }
        if (e == null) {
            lastError = ERR_HANDLE;
            return false;
        }
        if (url == null || !url.matches("rtsp://[^/:]+:\\d+/.*")) {
            lastError = ERR_URL;
            return false;
        }
        synchronized (e) {
            if (e.running) {
                lastError = ERR_STATE;
                return false;
            }
            e.running = true;
            e.paused = false;
            e.speed = 0;
            e.thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    stream(handle, e, startSec, endSec);
                }
            }, "rtsp-stand-in-" + handle);
            e.thread.setDaemon(true);
            e.thread.start();
        }
        return true;
    }

    /** The stream thread: header, then frames until stopped (or, for playback, past the end time). */
    private void stream(int handle, Engine e, long startSec, long endSec) {
        if (!deliver(e, handle, 1, StreamFormat.header(704, 576, FPS), 0, 0)) {
            return;
        }
        int frameNo = 0;
        while (true) {
            try {
                Thread.sleep(Math.max(1L, Math.round(1000.0 / (FPS * Math.pow(2, e.speed)))));
            } catch (InterruptedException ie) {
                return;
            }
            if (e.paused) {
                continue;
            }
            long sec = startSec < 0 ? System.currentTimeMillis() / 1000 : startSec + frameNo / FPS;
            if (startSec >= 0 && sec >= endSec) {
                return;
            }
            if (!deliver(e, handle, 2, StreamFormat.frame(frameNo, sec), frameNo * (1000 / FPS), frameNo)) {
                return;
            }
            frameNo++;
        }
    }

    private boolean deliver(Engine e, int handle, int type, byte[] data, int timeStamp, int packetNo) {
        synchronized (e) {
            if (!e.running || e.thread != Thread.currentThread()) {
                return false;
            }
            e.callback.onDataCallBack(handle, type, data, data.length, timeStamp, packetNo, 0);
            return true;
        }
    }

    private boolean changeSpeed(int handle, int step) {
        Engine e = running(handle);
        if (e == null) {
            return false;
        }
        int speed = e.speed + step;
        if (Math.abs(speed) > MAX_SPEED) {
            lastError = ERR_PARAM;
            return false;
        }
        e.speed = speed;
        return true;
    }

    private synchronized Engine running(int handle) {
        Engine e = engines.get(handle);
        if (e == null || !e.running) {
            lastError = e == null ? ERR_HANDLE : ERR_STATE;
            return null;
        }
        return e;
    }

    private static long seconds(ABS_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
        return c.getTimeInMillis() / 1000;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
