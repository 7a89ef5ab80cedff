package org.MediaPlayer.PlayM4;

import java.nio.ByteBuffer;

/**
 * Byte format of the stand-in stream shared by the streaming and player stand-ins (not a codec).
 * Header (16 bytes, big-endian): magic "STHD", width, height, frames per second.
 * Frame (24 bytes, big-endian): magic "STFM", frame number, epoch seconds of the frame (long),
 * 8 payload bytes. A recorded file is one header followed by frames.
 */
public final class StreamFormat {
    public static final int HEADER_MAGIC = 0x53544844;
    public static final int FRAME_MAGIC = 0x5354464D;
    public static final int HEADER_SIZE = 16;
    public static final int FRAME_SIZE = 24;

    private StreamFormat() {
    }

    public static byte[] header(int width, int height, int fps) {
        return ByteBuffer.allocate(HEADER_SIZE).putInt(HEADER_MAGIC).putInt(width).putInt(height).putInt(fps).array();
    }

    /** Returns {width, height, fps}, or null when the bytes are not a header of this format. */
    public static int[] parseHeader(byte[] data, int size) {
        if (data == null || size < HEADER_SIZE || data.length < HEADER_SIZE) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(data);
        if (b.getInt() != HEADER_MAGIC) {
            return null;
        }
        int[] v = {b.getInt(), b.getInt(), b.getInt()};
        return (v[0] > 0 && v[1] > 0 && v[2] > 0) ? v : null;
    }

    public static byte[] frame(int number, long epochSeconds) {
        ByteBuffer b = ByteBuffer.allocate(FRAME_SIZE).putInt(FRAME_MAGIC).putInt(number).putLong(epochSeconds);
        while (b.hasRemaining()) {
            b.put((byte) number);
        }
        return b.array();
    }

    public static boolean isFrame(byte[] data, int size) {
        return data != null && size >= FRAME_SIZE && data.length >= FRAME_SIZE
                && ByteBuffer.wrap(data).getInt() == FRAME_MAGIC;
    }

    public static int frameNumber(byte[] frame) {
        return ByteBuffer.wrap(frame).getInt(4);
    }

    public static long frameSeconds(byte[] frame) {
        return ByteBuffer.wrap(frame).getLong(8);
    }
}
