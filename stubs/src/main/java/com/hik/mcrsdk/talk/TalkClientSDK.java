package com.hik.mcrsdk.talk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native intercom library (voice talk with a device): a started talk is only a
 * handle with a volume; no audio is sent. startTalk refuses before initLib() or for a url that is
 * not rtsp://host:port/...
 */
public class TalkClientSDK {
    private static final int ERR_NOT_INIT = 1;
    private static final int ERR_HANDLE = 2;
    private static final int ERR_URL = 3;
    private static final int ERR_PARAM = 4;

    private static final TalkClientSDK INSTANCE = new TalkClientSDK();
    private static volatile boolean libReady;

    private final Map<Integer, Integer> volumes = new HashMap<>();
    private int nextHandle;
    private int lastError;

    public static boolean initLib() {
        libReady = true;
        return true;
    }

    public static TalkClientSDK getInstance() {
        return INSTANCE;
    }

    public synchronized int startTalk(String url, String user, String password) {
        if (!libReady) {
            lastError = ERR_NOT_INIT;
            return -1;
        }
        if (url == null || !url.matches("rtsp://[^/:]+:\\d+/.*")) {
            lastError = ERR_URL;
            return -1;
        }
        int handle = nextHandle++;
        volumes.put(handle, 50);
        return handle;
    }

    public synchronized boolean setVolume(int handle, int volume) {
        if (!volumes.containsKey(handle)) {
            lastError = ERR_HANDLE;
            return false;
        }
        if (volume < 0 || volume > 100) {
            lastError = ERR_PARAM;
            return false;
        }
        volumes.put(handle, volume);
        return true;
    }

    public synchronized boolean stopTalk(int handle) {
        if (volumes.remove(handle) == null) {
            lastError = ERR_HANDLE;
            return false;
        }
        return true;
    }

    public synchronized int getLastError() {
        return lastError;
    }
}
