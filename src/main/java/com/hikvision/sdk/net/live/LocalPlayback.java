/*
 * Plays one local recorded video file through the shared PlayM4 `Player` singleton and offers
 * playback controls plus JPEG capture of the current frame. `playVideo` takes a player port,
 * registers this object for the file-reference, play-end and display callbacks, opens the file,
 * turns off private-data rendering and starts playing on the given surface. The port is stored in
 * `playerPort` only when all of that succeeds, and every control method refuses to act while it is
 * -1. The player then calls back into `onDisplay` (first frame reports success) and `onPlayEnd`
 * (reports status 0x100 and releases everything through `stopVideo`). `capture` works only while
 * `playState` is 2, which is set by the first displayed frame or `resume` and cleared by `pause`
 * or `stopVideo`.
 */
package com.hikvision.sdk.net.live;

import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.CNetSDKLog;
import com.hikvision.sdk.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * 本地录像视频播放类
 * 
 */
public class LocalPlayback implements PlayerCallBack.PlayerDisplayCB, PlayerCallBack.PlayerFileRefCB,
        PlayerCallBack.PlayerPlayEndCB {

    /**
     * Stays -1 until `playVideo` has fully succeeded and is reset to -1 by `stopVideo`, so a non
     * -1 value means a port is held and must be released through `stopVideo`.
     */
    private int playerPort = -1;    // 播放器端口通道号
    // SD卡剩余空间不足256M时不作抓拍
    private int minFreeSpace = 256 * 1024 * 1024;
    /**
     * 0 means idle (set in the constructor and by stopVideo), 2 means a frame has been displayed
     * or playback was resumed, and 4 means paused. capture only works in state 2.
     */
    private int playState;      // 播放状态
    /**
     * Target of the current capture, set by `createPictureFile` and read by `writePictureToFile`;
     * the write or delete paths set it back to null on failure.
     */
    private File captureFile;
    /**
     * Stored by `playVideo` and set to null by `stopVideo`, so the callbacks stop reporting once
     * playback is released.
     */
    private OnVMSNetSDKBusiness callback;

    public LocalPlayback() {
        playState = 0;
    }

    /**
     * 播放本地录像视频
     * @param videoPath 本地录像路径
     * @param surfaceView 播放窗口
     * @param callback 接口对象
     */
    public void playVideo(String videoPath, final SurfaceView surfaceView, OnVMSNetSDKBusiness callback) {
        // Bad input fails before any state is touched, and every failure path in this method
        // tolerates a null callback.
        if (TextUtils.isEmpty(videoPath) || null == surfaceView) {
            CNetSDKLog.error("-->playVideo fail! videoPath or surfaceHolder is null");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // One playback per instance: a second call while a port is held fails and leaves the
        // running playback and its stored callback unchanged.
        if (-1 != playerPort) {
            CNetSDKLog.error("-->处于播放状态无法再次开始回放");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        // Stored before `play` starts, because `onDisplay` may fire as soon as frames are rendered
        // and needs the callback to report success.
        this.callback = callback;

        // A return of -1 means the player could not hand out a port, so nothing needs releasing
        // yet.
        int iPort = Player.getInstance().getPort();
        if (-1 == iPort) {
            CNetSDKLog.error("playVideo fail! Player getPort is -1");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // Callbacks are registered before the file is opened, so the display and play-end events
        // reach this object from the first frame on.
        if (!Player.getInstance().setFileRefCB(iPort, this)) {
            CNetSDKLog.error("playVideo failed! Port=" + iPort + " ,setFileRefCB() ErrorCode is = "
                    + Player.getInstance().getLastError(iPort));
            Player.getInstance().freePort(iPort);
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        if (!Player.getInstance().setFileEndCB(iPort, this)) {
            CNetSDKLog.error("playVideo failed! Port=" + iPort + " ,setFileEndCB() ErrorCode is = "
                    + Player.getInstance().getLastError(iPort));
            Player.getInstance().freePort(iPort);
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // Failures up to this point only need freePort. Once the file is open, later failures also
        // call closeFile before freeing the port.
        if (!Player.getInstance().openFile(iPort, videoPath)) {
            CNetSDKLog.error("playVideo failed! Port=" + iPort + " ,openFile() ErrorCode is = "
                    + Player.getInstance().getLastError(iPort));
            Player.getInstance().freePort(iPort);
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // 关闭各类私有数据的渲染
        Player.getInstance().renderPrivateData(iPort, 1, 0);
        Player.getInstance().renderPrivateData(iPort, 2, 0);
        Player.getInstance().renderPrivateData(iPort, 4, 0);
        Player.getInstance().renderPrivateData(iPort, 8, 0);
        Player.getInstance().renderPrivateData(iPort, 16, 0);
        Player.getInstance().renderPrivateData(iPort, 32, 0);
        // Without this registration `onDisplay` never runs, so `onSuccess` would never be sent and
        // `playState` would never reach 2, leaving capture disabled.
        if (!Player.getInstance().setDisplayCB(iPort, this)) {
            CNetSDKLog.error("playVideo failed! Port=" + iPort + " ,setDisplayCB() ErrorCode is = "
                    + Player.getInstance().getLastError(iPort));
            Player.getInstance().closeFile(iPort);
            Player.getInstance().freePort(iPort);
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // A true result only means playback started; success is reported later by the first
        // displayed frame in `onDisplay`, not here.
        if (!Player.getInstance().play(iPort, surfaceView.getHolder())) {
            CNetSDKLog.error("playVideo failed! Port=" + iPort + " ,play() ErrorCode is = "
                    + Player.getInstance().getLastError(iPort));
            Player.getInstance().closeFile(iPort);
            Player.getInstance().freePort(iPort);
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        // Assigned last, so on every failure path above the controls keep seeing -1 and
        // `stopVideo` has nothing to release.
        this.playerPort = iPort;
        CNetSDKLog.info("接下来将由：PlayerPort=" + playerPort + "给您播放本地录像视频");
    }

    /**
     * 设置/取消 播放音效
     * @return true-操作成功，false-操作失败
     */
    public boolean setSoundEnabled(boolean soundEnabled) {
        // Returns false when no port is held or the player call fails; only a successful call
        // reaches the info log.
        boolean isSucc = false;
        if (-1 == playerPort) {
            CNetSDKLog.error("Current PlayerPort is -1, openAudio invalid!");
        } else {
            if (soundEnabled) {
                if (Player.getInstance().playSound(playerPort)) {
                    isSucc = true;
                } else {
                    CNetSDKLog.error("playSound failed! Port=" + playerPort + "，ErrorCode = "
                            + Player.getInstance().getLastError(playerPort));
                    return isSucc;
                }
            } else {
                // Unlike `playSound`, `stopSound` takes no port argument.
                if (Player.getInstance().stopSound()) {
                    isSucc = true;
                } else {
                    CNetSDKLog.error("stopSound failed! Port=" + playerPort + "，ErrorCode = "
                            + Player.getInstance().getLastError(playerPort));
                    return isSucc;
                }
            }
            CNetSDKLog.info("声音操作 success! playerPort=" + playerPort);
        }

        return isSucc;
    }

    /**
     * 暂停
     */
    public boolean pause() {
        // Returns false and leaves `playState` unchanged when no port is held or the player
        // rejects the pause.
        boolean isSucc = false;
        if (-1 == playerPort) {
            CNetSDKLog.error("Current PlayerPort is -1, pause invalid!");
        } else {
            // The second argument selects the action: 1 pauses and 0 resumes, as resume uses.
            // While paused, capture refuses to take a picture.
            if (!Player.getInstance().pause(playerPort, 1)) {
                CNetSDKLog.error("MediaPlayer pause fail! playerPort=" + playerPort + "pause() ErrorCode=" + Player.getInstance()
                        .getLastError(playerPort));
            } else {
                isSucc = true;
                CNetSDKLog.error("MediaPlayer pausing play! playerPort=" + playerPort);
                // State 4 makes `capture` refuse until `resume` sets it back to 2.
                playState = 4;
            }
        }

        return isSucc;
    }

    /**
     * 恢复播放
     * @return ture-恢复成功，false-恢复失败
     */
    public boolean resume() {
        boolean isSucc = false;
        if (-1 == playerPort) {
            CNetSDKLog.error("Current PlayerPort is -1, resume invalid!");
        } else {
            // Resuming uses the same `pause` call with 0 as the second argument.
            if (!Player.getInstance().pause(playerPort, 0)) {
                CNetSDKLog.error("  resume fail! playerPort=" + playerPort + "resume() ErrorCode=" + Player.getInstance()
                        .getLastError(playerPort));
            } else {
                isSucc = true;
                // Setting 2 here also keeps `onDisplay` from sending another `onSuccess` for
                // frames shown after the resume.
                playState = 2;
                CNetSDKLog.info("  resume play! playerPort=" + playerPort);
            }
        }

        return isSucc;
    }

    /**
     * 设置播放窗口
     *
     * @param surfaceHolder 窗口句柄
     * @return ture-窗口设置成功，false-窗口设置失败
     */
    public boolean setVideoWindow(SurfaceHolder surfaceHolder) {
        boolean isSucc = false;
        if (-1 == playerPort) {
            CNetSDKLog.error("Current PlayerPort is -1, setVideoWindow invalid!");
        } else {
            // Lets the caller move rendering to a new surface, for example after the old one was
            // recreated; it fails while no port is held.
            if (!Player.getInstance().setVideoWindow(playerPort, 0, surfaceHolder)) {
                CNetSDKLog.error("  setVideoWindow fail! playerPort=" + playerPort + "setVideoWindow() ErrorCode=" + Player.getInstance()
                        .getLastError(playerPort));
            } else {
                isSucc = true;
            }
        }

        return isSucc;
    }

    /**
     * 获取片段总时间（可用于设置进度条）
     * @return -1-失败，其它-总时间
     */
    public long getTotalTime() {
        // Returns -1 both when no port is held and when `getFileTime` fails; otherwise the
        // player's value is passed through unchanged.
        long totalTime = -1;
        if (-1 == playerPort) {
            CNetSDKLog.error("Current PlayerPort is -1, getTotalTime invalid!");
        } else {
            totalTime = Player.getInstance().getFileTime(playerPort);
            if (-1 == totalTime) {
                CNetSDKLog.error("MediaPlayer getTotalTime fail! playerPort=" + playerPort + "getFileTime() ErrorCode=" + Player.getInstance()
                        .getLastError(playerPort));
            }
        }

        return totalTime;
    }

    /**
     * 设置播放起点
     * @param startTimePos 播放起点占总进度的比例
     * @return ture-播放起点有效，false-播放起点无效
     */
    public boolean setPlayTime(double startTimePos) {
        boolean isSucc = false;
        if (-1 == playerPort) {
            CNetSDKLog.error("Current PlayerPort is -1, setPlayTime invalid!");
        } else {
            // `startTimePos` is a fraction of the whole file, and the product with the total time
            // must stay above zero after truncation to a long. Example: total 120 and fraction 0.5
            // give 60, which passes, and 3000 total frames × 0.5 gives start frame 1500. A
            // fraction of 0.005 gives 0.6, truncated to 0, and fails, as does any fraction when
            // `getTotalTime` returns -1.
            if ((long) (getTotalTime() * startTimePos) > 0) {
                int startFrameNum = (int) (Player.getInstance().getFileTotalFrames(playerPort)
                        * startTimePos);    // 根据当前录像的总帧数和给定的进度比例startTimePos，计算开始播放的帧号
                if (!Player.getInstance().setCurrentFrameNum(playerPort, startFrameNum)) {
                    CNetSDKLog.error("MediaPlayer setCurrentFrameNum fail! playerPort=" + playerPort + "setCurrentFrameNum() ErrorCode="
                            + Player.getInstance().getLastError(playerPort));
                } else {
                    isSucc = true;
                }
            }
        }

        return isSucc;
    }

    /**
     * 获取播放进度
     * @return -1-获取播放时间不可用，其它-播放时间
     */
    public int getPlayedTime() {
        // -1 only when no port is held; otherwise whatever `getPlayedTime` reports is returned,
        // including its own error values.
        int playedTime = -1;
        if (-1 == playerPort) {
            CNetSDKLog.error("Current PlayerPort is -1, getPlayedTime invalid!");
        } else {
            playedTime = Player.getInstance().getPlayedTime(playerPort);
        }
        return playedTime;
    }

    // ------------------------------------------ 重写player类回调接口 ------------------------------------------------------------------------

    @Override
    public void onFileRefDone(int port) {
    }

    /**
     * Ignores events from other ports. The status is sent before `stopVideo`, because `stopVideo`
     * sets `callback` to null.
     */
    @Override
    public void onPlayEnd(int port) {
        if (port == playerPort) {
            if (callback != null) {
                callback.onStatusCallback(0x100);
            }

            CNetSDKLog.info("PlayerPort=" + port + "的本地视频播放结束！");
            stopVideo();
        }
    }

    /**
     * Called by the player for each rendered frame, so the work done here is kept to one
     * comparison after the first frame.
     */
    @Override
    public void onDisplay(int port, byte[] buf, int size, int width, int height, int stamp, int type, int reserved) {
        // Only the first displayed frame after a start reports success. Setting playState to 2
        // stops later frames from firing onSuccess again, and so does resume(). With no callback
        // set, playState stays unchanged.
        if (port == playerPort) {
            if (callback != null && playState != 2) {
                playState = 2;
                callback.onSuccess(true);
                CNetSDKLog.info("PlayerPort=" + port + "正在为您播放本地视频中·············");
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopVideo() {
        // Each release step runs even if an earlier one fails, in the reverse order of
        // `playVideo`: stop, close the file, free the port.
        if (-1 == playerPort) {
            CNetSDKLog.error("Current PlayerPort is -1, stopVideo invalid!");
        } else {
            int port = playerPort;
            if (!Player.getInstance().stop(port)) {
                CNetSDKLog.error("stop() failed! 播放库端口号是" + port
                        + ",mErrorCode is " + Player.getInstance().getLastError(port));
            }
            if (!Player.getInstance().closeFile(port)) {
                CNetSDKLog.error("closeFile() failed! 播放库端口号是" + port
                        + ",mErrorCode is " + Player.getInstance().getLastError(port));
            }
            if (!Player.getInstance().freePort(port)) {
                CNetSDKLog.error("MediaPlayer freePort() failed! 播放库端口号是" + port
                        + ",mErrorCode is " + Player.getInstance().getLastError(port));
            }
            // Logged even when a release call above failed.
            CNetSDKLog.error("播放库端口号：" + port + "，释放成功");

            // Clearing all three fields lets `playVideo` start again and keeps late callbacks from
            // reporting.
            playerPort = -1;
            playState = 0;
            callback = null;
        }
    }

    // 获取当前画面的JPEG数据，失败时返回空数组
    private byte[] getPictureJpeg() {
        // Every failure yields a zero-length array, so `capture` only has to check the length.
        byte[] pictureByteArray;
        if (-1 == playerPort) {
            CNetSDKLog.error("Playback::getPictureOnJPEG()-->mPlayerPort is Unavailable");
            pictureByteArray = new byte[0];
        } else {
            int pictureBufferSize = getPictureBufferSize();
            if (pictureBufferSize <= 0) {
                pictureByteArray = new byte[0];
            } else {
                byte[] pictureBuffer;
                try {
                    // The buffer can be several megabytes, so an allocation failure is caught and
                    // treated like any other capture failure.
                    pictureBuffer = new byte[pictureBufferSize];
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return new byte[0];
                }

                Player.MPInteger picSize = new Player.MPInteger();
                // 抓拍
                if (!Player.getInstance().getJPEG(playerPort, pictureBuffer, pictureBufferSize, picSize)) {
                    CNetSDKLog.error("Playback::getPictureOnJPEG()-->getJPEG() return false，errorCode is P"
                            + Player.getInstance().getLastError(playerPort));
                    pictureByteArray = new byte[0];
                } else {
                    // `picSize` receives the number of bytes `getJPEG` actually wrote, which is
                    // normally far smaller than the buffer.
                    int jpegSize = picSize.value;
                    if (jpegSize <= 0) {
                        pictureByteArray = new byte[0];
                    } else {
                        // `ByteBuffer.wrap` never returns null. `array()` returns the whole
                        // backing buffer, and `copyOf` trims it to the JPEG length. Example: a
                        // 6,220,800-byte buffer holding a 150,000-byte JPEG yields a 150,000-byte
                        // array.
                        ByteBuffer jpegByteBuffer = ByteBuffer.wrap(pictureBuffer, 0, jpegSize);
                        if (jpegByteBuffer == null) {
                            pictureByteArray = new byte[0];
                        } else {
                            // 只保留JPEG实际长度的数据
                            pictureByteArray = Arrays.copyOf(jpegByteBuffer.array(), jpegSize);
                        }
                    }
                }
            }
        }
        return pictureByteArray;
    }

    /**
     * Sizes the buffer as width × height × 3 bytes, for example 1920 × 1080 × 3 = 6,220,800.
     * Returns 0 when the picture size cannot be read, which makes `getPictureJpeg` return an empty
     * array.
     */
    private int getPictureBufferSize() {
        int pictureBufferSize;
        Player.MPInteger pictureWidthInteger = new Player.MPInteger();
        Player.MPInteger pictureHeightInteger = new Player.MPInteger();

        if (!Player.getInstance().getPictureSize(playerPort, pictureWidthInteger, pictureHeightInteger)) {
            CNetSDKLog.error("Playback::getPictureSize()-->getPictureSize() return false，errorCode is P"
                    + Player.getInstance().getLastError(playerPort));
            pictureBufferSize = 0;
        } else {
            pictureBufferSize = pictureWidthInteger.value * pictureHeightInteger.value * 3;
        }

        return pictureBufferSize;
    }

    // 抓拍图片
    public int capture(String picturePath, String pictureName) {
        // Result codes: 1005 means the SD card is unusable, 1006 means free space is too low, 1009
        // means success, and 1008 covers every other failure. The failures behind 1008 are not
        // playing, an empty JPEG, and a file that could not be created or written.
        int ret = 1008;
        if (!FileUtils.isSDCardUsable()) {
            ret = 1005;
        } else if (FileUtils.getSDCardRemainSize() <= minFreeSpace) {
            ret = 1006;
        } else {
            if (2 != playState) {
                CNetSDKLog.error("Playback::capture()-->非播放状态不能抓拍");
            } else {
                byte[] pictureBuffer = getPictureJpeg();
                if (pictureBuffer.length == 0) {
                    CNetSDKLog.error("Playback::capture()-->pictureBuffer is null or length 0");
                } else if (!createPictureFile(picturePath, pictureName)) {
                    CNetSDKLog.error("Playback::capture()-->createPictureFile() return false");
                } else if (!writePictureToFile(pictureBuffer, pictureBuffer.length)) {
                    // Removes the file that createPictureFile created, so a failed write leaves
                    // no empty picture behind.
                    deleteCaptureFile();
                    CNetSDKLog.error("Playback::capture()-->writePictureToFile() return false");
                } else {
                    ret = 1009;
                }
            }
        }

        return ret;
    }

    /**
     * Deletes the file and clears `captureFile`; a deletion failure is not reported to the caller.
     */
    private void deleteCaptureFile() {
        try {
            if (captureFile != null) {
                captureFile.delete();
                captureFile = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * length is the number of bytes written from the start of the buffer. Zero or a negative value
     * writes nothing and returns false.
     */
    private boolean writePictureToFile(byte[] pictureBuffer, int length) {
        // `FileOutputStream` truncates the file, so a reused name from `createPictureFile` is
        // fully replaced. On any exception the file is deleted and `captureFile` is cleared before
        // returning false.
        boolean ret = false;
        if (pictureBuffer != null && length > 0 && null != captureFile) {
            try {
                if (!captureFile.exists()) {
                    captureFile.createNewFile();
                }
                try (FileOutputStream fos = new FileOutputStream(captureFile)) {
                    fos.write(pictureBuffer, 0, length);
                    fos.flush();
                }
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
                captureFile.delete();
                captureFile = null;
            }
        }

        return ret;
    }

    /**
     * Needs a non-empty path and name. It sets `captureFile` on success and leaves it null after
     * an exception, so `writePictureToFile` then writes nothing.
     */
    private boolean createPictureFile(String picturePath, String pictureName) {
        boolean ret = false;

        if (null != picturePath && null != pictureName && !picturePath.equals("") && !pictureName.equals("")) {
            String dir = ensureDirectory(picturePath);
            if (!dir.equals("")) {
                try {
                    // An existing file of the same name is reused and overwritten later by
                    // writePictureToFile.
                    captureFile = new File(dir + File.separator + pictureName);
                    if (!captureFile.exists()) {
                        captureFile.createNewFile();
                    }
                    ret = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    captureFile = null;
                }
            }
        }

        return ret;
    }

    // 检查并创建目录
    private String ensureDirectory(String dir) {
        // An empty string means failure, and createPictureFile checks for it.
        String dirPath = "";
        // A null or empty input skips creation and returns the empty failure value.
        if (null != dir && !dir.equals("")) {
            try {
                File dirFile = new File(dir);
                if (!dirFile.exists()) {
                    // mkdir creates only the last directory level. If the parent is missing, the
                    // absolute path is still returned, and the later createNewFile throws, which
                    // createPictureFile catches.
                    dirFile.mkdir();
                }
                dirPath = dirFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                dirPath = "";
            }
        }

        return dirPath;
    }
}
