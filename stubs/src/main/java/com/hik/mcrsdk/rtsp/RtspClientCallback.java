package com.hik.mcrsdk.rtsp;

/**
 * Stand-in for the streaming library's callback: data (type 1 = stream header, 2 = frame) and
 * messages, both called from the stream's own thread.
 */
public interface RtspClientCallback {
    void onDataCallBack(int handle, int dataType, byte[] data, int length, int timeStamp, int packetNo, int useId);

    void onMessageCallBack(int handle, int opt, int param1, int param2, int param3);
}
