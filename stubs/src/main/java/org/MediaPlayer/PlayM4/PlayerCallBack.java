package org.MediaPlayer.PlayM4;

/** Stand-in for the native player's callback interfaces (see Player for the calling threads). */
public class PlayerCallBack {
    public interface PlayerDisplayCB {
        void onDisplay(int port, byte[] buf, int size, int width, int height, int stamp, int type, int reserved);
    }

    public interface PlayerPreRecordCB {
        void onPreRecord(int port, byte[] buf, int size);
    }

    public interface PlayerFileRefCB {
        void onFileRefDone(int port);
    }

    public interface PlayerPlayEndCB {
        void onPlayEnd(int port);
    }
}
