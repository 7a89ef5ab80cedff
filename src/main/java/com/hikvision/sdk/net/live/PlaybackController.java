/*
 * Plays back a recorded time range: an RTSP client engine fetches the media, and a player library
 * port decodes it and draws it on the caller's SurfaceView. startPlayBack creates the engine and
 * asks for the range. The engine's first header callback opens the player and keeps a copy of the
 * header so a recording can begin with it. Later callbacks feed frames to the player and, while
 * recording, to the record file. playState goes from 0 to 1 on a successful start, to 2 when the
 * first frame is displayed, to 4 on pause and back to 2 on resume, and stopPlayBack returns it to
 * 0. Capture, recording, audio, zoom and time queries check playState first, and stop resets
 * playerPort, rtspHandle and playSpeed to -1, -1 and 0.
 */
package com.hikvision.sdk.net.live;

import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hik.mcrsdk.rtsp.RtspClient;
import com.hik.mcrsdk.rtsp.RtspClientCallback;
import com.hikvision.sdk.net.bean.CustomRect;
import com.hikvision.sdk.net.bean.PlayBackParams;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.CNetSDKLog;
import com.hikvision.sdk.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * 实现回放的处理
 */
public class PlaybackController {

    // 当前播放器端口
    private int playerPort = -1;

    // 播放状态：0 初始化，1 开始，2 播放中，4 暂停
    private int playState = 0;

    // RTSPClient句柄
    private int rtspHandle = -1;

    // 预览的surfaceview
    private SurfaceView surfaceView;

    // 流头文件
    private ByteBuffer streamHeader;

    // 是否正在录像
    private boolean isRecording = false;

    // sdcard空间不足的最小门限
    private int minSdCardRemainSize =  256 * 1024 * 1024;

    // 录像文件
    private File recordFile;

    // 录像文件输出流
    private FileOutputStream recordStream;

    // 图片文件
    private File pictureFile;

    // 播放器回调回来的时间戳
    private Player.MPSystemTime systemTime = new Player.MPSystemTime();
    /**
     * Reused by getPlaybackTime to turn the player's year/month/day/hour/min/sec fields into epoch
     * milliseconds in the default time zone.
     */
    private Calendar calendar = new GregorianCalendar();

    // 播放速度
    private int playSpeed = 0;

    /**
     * Only resets playState. No RTSP engine or player port exists until startPlayBack and its
     * header callback run.
     */
    public PlaybackController() {
        // 设置初始化标志
        playState = 0;
    }

    /** 开始回放 */
    public void startPlayBack(PlayBackParams params, final OnVMSNetSDKBusiness listener) {
        // 参数检查
        if (null == params.surfaceView || null == params.startTime || null == params.endTime || null == params.url || params.url.equals("")) {
            // A missing surface, start or end time, or URL fails before any field changes.
            CNetSDKLog.error("Playback::startPlayBack()-->回放参数不合法");
            listener.onFailure();
            return;
        }

        // The surface is stored before the state check, so even a rejected second start replaces
        // the view that startPlayer and setDisplayRegion later use.
        surfaceView = params.surfaceView;

        // Playback starts only from state 0, so a running RTSP engine is never overwritten.
        if (0 != playState) {
            CNetSDKLog.error("Playback::startPlayBack()-->处于播放状态无法再次开始回放");
            listener.onFailure();
            return;
        }

        // 创建RTSPClient
        rtspHandle = RtspClient.getInstance().createRtspClientEngine(new RtspClientCallback() {
            // The RTSP client invokes this callback for each data block; the first case handles
            // stream headers and the default case handles everything else.
            @Override
            public void onDataCallBack(int handle, int dataType, byte[] data, int dataSize, int timeStamp, int packetNo, int useId) {
                // 数据分类处理
                switch (dataType) {
                    // startPlayer closes any open port first, so a repeated header reopens the
                    // player on a new port with the new header.
                    case 1:
                        // 流头数据进行处理
                        if (null == data || 0 == dataSize) {
                            CNetSDKLog.error("Playback::onDataCallBack()-->data为空或length为零");
                            // The failure is reported, but the engine keeps running and later
                            // blocks are still processed.
                            listener.onFailure();
                        }
                        else {
                            // 开启播放库
                            if (!startPlayer(data, dataSize)) {
                                CNetSDKLog.error("Playback::onDataCallBack()-->开启播放库失败");
                                listener.onFailure();
                                // The header copy is saved only after the player opened
                                // successfully.
                                return;
                            }

                            // 保存流头
                            streamHeader = ByteBuffer.allocate(dataSize);
                            for (int i = 0; i < dataSize; i++) {
                                streamHeader.put(data[i]);
                            }

                        }
                        break;
                    default:
                        // I帧或者P帧
                        if (null == data || 0 == dataSize) {
                            CNetSDKLog.error("Playback::onDataCallBack()-->data为空或length为零");
                            listener.onFailure();
                        }
                        else {

                            // 送流，缓冲区满时稍作等待后重送
                            while (!Player.getInstance().inputData(playerPort, data, dataSize)) {
                                // inputData returns false while the player cannot take the block.
                                // The loop retries every 10 ms and drops the block once playState
                                // is not 2, so a pause or stop ends the wait. In state 1, before
                                // the first frame is shown, a refused block is dropped after one
                                // 10 ms wait.
                                SystemClock.sleep(10);
                                if (2 != playState) {
                                    return;
                                }
                            }

                            // 如果正在录像，就录像
                            if (isRecording) {
                                // Only blocks the player accepted reach the record file; blocks
                                // dropped by the loop above are not recorded.
                                writeRecordData(data, dataSize);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onMessageCallBack(int handle, int messageId, int param1, int param2, int param3) {
                // 258：RTSP连接异常
                if (258 == messageId) {
                    // If playState is already 0, stopPlayBack returns at once, so the next line
                    // still clears the speed.
                    stopPlayBack();
                    // 停止倍速播放
                    playSpeed = 0;
                    CNetSDKLog.error("Playback::onMessageCallBack()-->RTSP 连接异常");
                    listener.onFailure();
                }
                // Every message, including 258, is forwarded to the listener after any failure
                // handling.
                listener.onStatusCallback(messageId);
            }
        }, 3);

        // A handle of -1 means no engine was created, so there is nothing to release.
        if (-1 == rtspHandle) {
            CNetSDKLog.error("Playback::startPlayBack()-->createRtspClientEngine:errorCode is R:" + RtspClient.getInstance().getLastError());
            listener.onFailure();
            return;
        }

        // 开始RTSP回放
        if (!RtspClient.getInstance().playbackByTime(rtspHandle, params.url, params.name, params.password,
                params.startTime, params.endTime)) {
            // The engine is released here because playState stays 0, and stopPlayBack would refuse
            // to clean it up.
            RtspClient.getInstance().releaseRtspClientEngineer(rtspHandle);
            CNetSDKLog.error("Playback::startPlayBack()-->playbackByTime:errorCode is R:" + RtspClient.getInstance().getLastError());
            listener.onFailure();
            return;
        }

        // 设置播放状态为开始状态
        playState = 1;
        // 通知上层播放成功
        listener.onSuccess(true);
    }



    /** 写录像数据 */
    private boolean writeRecordData(byte[] data, int length) {
        // recordFile is set by createRecordFile during startRecord. Returns false on empty input,
        // on no file, or when opening or writing throws.
        if (null == data || length <= 0 || null == recordFile) {
            return false;
        }

        boolean ret = true;

        try {
            // writeStreamHead normally opens the stream, so the header comes before frame data.
            // Opening it here without append would truncate the file.
            if (null == recordStream) {
                recordStream = new FileOutputStream(recordFile);
            }

            recordStream.write(data, 0, length);

        }
        catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /** 开启播放库进行流数据的播放 */
    private boolean startPlayer(byte[] data, int length) {
        boolean ret = true;

        // The old port is stopped, closed and freed before a new one is taken.
        if (-1 != playerPort) {
            closePlayer();
        }

        if (null == data || 0 == length) {
            CNetSDKLog.error("Playback::startPlayer()-->data为空或length为零");
            return false;
        }

        // 获取端口号
        playerPort = Player.getInstance().getPort();
        // A port of -1 means none was available; ret becomes false and the rest of the setup is
        // skipped.
        if (-1 == playerPort) {
            CNetSDKLog.error("Playback::startPlayer()-->mPlayerPort为-1");
            ret = false;
        } else {
            // On failure the port is freed and set to -1, so closePlayer will not touch it again.
            if (!Player.getInstance().setStreamOpenMode(playerPort, 1)) {
                CNetSDKLog.error("Playback::startPlayer()-->setStreamOpenMode failed! errorCode is P" + Player.getInstance().getLastError(playerPort));
                Player.getInstance().freePort(playerPort);
                playerPort = -1;
                return false;
            }
            // openStream receives the saved header bytes and a size argument of 2 * 1024 * 1024 =
            // 2,097,152.
            if (!Player.getInstance().openStream(playerPort, data, length, 2 * 1024 * 1024)) {
                CNetSDKLog.error("Playback::startPlayer()-->openStream failed!Port: " + playerPort + "ErrorCode is P " + Player.getInstance().getLastError(playerPort));
                return false;
            }
            // 关闭各类私有数据的显示
            Player.getInstance().renderPrivateData(playerPort, 1, 0);
            Player.getInstance().renderPrivateData(playerPort, 2, 0);
            Player.getInstance().renderPrivateData(playerPort, 4, 0);
            Player.getInstance().renderPrivateData(playerPort, 8, 0);
            Player.getInstance().renderPrivateData(playerPort, 16, 0);
            Player.getInstance().renderPrivateData(playerPort, 32, 0);

            // This display callback is the only place playState becomes 2. The first rendered
            // frame marks playback as running, and capture, recording, pause, audio and zoom all
            // wait for it.
            if (!Player.getInstance().setDisplayCB(playerPort, new PlayerCallBack.PlayerDisplayCB() {
                @Override
                public void onDisplay(int port, byte[] frameData, int frameLength, int width, int height, int frameTime, int frameType, int reserved) {
                    if (2 != playState) {
                        playState = 2;
                    }
                }
            })) {
                CNetSDKLog.error("Playback::startPlayer()-->setDisplayCB() failed errorCode is P" + Player.getInstance().getLastError(playerPort));
                ret = false;
            }
            else {
                // The holder comes from the view stored by startPlayBack.
                SurfaceHolder surfaceHolder = surfaceView.getHolder();

                if (null == surfaceHolder) {
                    CNetSDKLog.error("Playback::startPlayer()-->surfaceHolder为空");
                    ret = false;
                }
                else {
                    // 开启播放
                    if (!Player.getInstance().play(playerPort, surfaceHolder)) {
                        CNetSDKLog.error("Playback::startPlayer()-->paly failed!Port: " + playerPort + "PlayView Surface: " + surfaceHolder + "errorCode is P" + Player.getInstance().getLastError(playerPort));
                        ret = false;
                    }
                }
            }
        }

        // True only if every step succeeded. A port can stay assigned after a failure, and
        // closePlayer during stopPlayBack frees it.
        return ret;
    }

    /** 暂停回放 */
    public boolean pausePlayBack() {
        // Only state 2 can pause; state 1, before the first frame, is refused.
        if (2 != playState) {
            CNetSDKLog.error("Playback::pausePlayBack()-->非播放状态不能暂停");
            return false;
        }

        // 暂停播放器播放
        if (!Player.getInstance().pause(playerPort, 1)) {
            CNetSDKLog.error("Playback::pausePlayBack()-->pause() fail, errorCode is P" + Player.getInstance().getLastError(playerPort));
            return false;
        }

        // 暂停RTSPClient回放
        if (!RtspClient.getInstance().pause(rtspHandle)) {
            // After a failed RTSP pause the engine is released and the handle cleared, so
            // stopPlayBack skips the RTSP step and only closes the player.
            RtspClient.getInstance().releaseRtspClientEngineer(rtspHandle);
            rtspHandle = -1;
            CNetSDKLog.error("Playback::pausePlayBack()-->pause() fail, errorCode is P" + Player.getInstance().getLastError(playerPort));
            return false;
        }

        // 设置播放状态为暂停状态
        playState = 4;
        return true;
    }

    /** 恢复回放 */
    public boolean resumePlayBack() {
        // The RTSP engine resumes before the player unpauses, the reverse of pausePlayBack's
        // order.
        if (4 != playState) {
            CNetSDKLog.error("Playback::resumePlayBack()-->非暂停状态不需要恢复");
            return false;
        }

        // 恢复RTSPClient回放
        if (!RtspClient.getInstance().resume(rtspHandle)) {
            // As in pausePlayBack, a failed RTSP call releases the engine and clears the handle,
            // so a later stop only closes the player.
            RtspClient.getInstance().releaseRtspClientEngineer(rtspHandle);
            rtspHandle = -1;
            CNetSDKLog.error("Playback::resumePlayBack()-->resume() fail, errorCode is P" + Player.getInstance().getLastError(playerPort));
            return false;
        }

        // 恢复播放器播放
        if (!Player.getInstance().pause(playerPort, 0)) {
            CNetSDKLog.error("Playback::resumePlayBack()-->pause() fail, errorCode is P" + Player.getInstance().getLastError(playerPort));
            return false;
        }

        // 设置播放状态为播放状态
        playState = 2;
        return true;
    }

    /**
     * Moves the current port's output to another holder and returns false while no port is open.
     * The stored surfaceView is not changed, so setDisplayRegion keeps using the old view's
     * holder.
     */
    public boolean setVideoWindow(SurfaceHolder surfaceHolder) {
        if (-1 == playerPort) {
            CNetSDKLog.error("Playback::startPlayer()-->mPlayerPort为-1");
            return false;
        }
        return Player.getInstance().setVideoWindow(playerPort, 0, surfaceHolder);
    }

    /** 停止回放 */
    public boolean stopPlayBack() {
        // State 0 means nothing was started or it was already stopped, so a second stop returns
        // false.
        if (0 == playState) {
            CNetSDKLog.error("Playback::stopPlayBack()-->初始化阶段无需停止");
            return false;
        }

        // 停止录像
        if (isRecording) {
            // The record file is closed before the engine and player that feed it are shut down.
            stopRecord();
            isRecording = false;
        }

        // 停止RTSPCLient回放
        if (-1 != rtspHandle) {
            // The engine is stopped before it is released, and both happen before closePlayer
            // frees the port.
            RtspClient.getInstance().stopRtspProc(rtspHandle);
            RtspClient.getInstance().releaseRtspClientEngineer(rtspHandle);
            rtspHandle = -1;
        }

        // 停止播放库
        closePlayer();

        // 设置播放状态为初始化状态
        playState = 0;

        // 停止倍速播放
        playSpeed = 0;
        return true;
    }

    /** 关闭播放库 */
    private void closePlayer() {
        // The steps run as stop, hardware decode off, closeStream, freePort. Failures are only
        // logged, so later steps still run and playerPort ends at -1.
        if (-1 != playerPort) {
            if (!Player.getInstance().stop(playerPort)) {
                CNetSDKLog.error("Playback::closePlayer()-->stop failed! errorCode is P" + Player.getInstance().getLastError(playerPort));
            }

            Player.getInstance().setHardDecode(playerPort, 0);

            if (!Player.getInstance().closeStream(playerPort)) {
                CNetSDKLog.error("Playback::closePlayer()-->closeStream failed! errorCode is P" + Player.getInstance().getLastError(playerPort));
            }

            if (!Player.getInstance().freePort(playerPort)) {
                CNetSDKLog.error("Playback::closePlayer()-->freePort failed! errorCode is P" + Player.getInstance().getLastError(playerPort));
            }

            playerPort = -1;
        }
    }

    /** 抓图 */
    public int capture(String filePath, String fileName) {
        // 1008 is the result when the state check or a later step fails. 1005 and 1006 come from
        // the storage checks, and 1009 means success.
        int ret = 1008;
        boolean result = true;

        if (!FileUtils.isSDCardUsable()) {
            ret = 1005;
            result = false;
        }
        else if (FileUtils.getSDCardRemainSize() <= minSdCardRemainSize) {
            ret = 1006;
            result = false;
        }
        else if (2 != playState) {
            CNetSDKLog.error("Playback::capture()-->非播放状态不能抓拍");
            result = false;
        }

        // 获取JEPG图片数据
        byte[] pictureBuffer = null;
        if (result) {
            pictureBuffer = getPictureJpeg();
            if (null == pictureBuffer || 0 == pictureBuffer.length) {
                CNetSDKLog.error("Playback::capture()-->pictureBuffer is null or length 0");
                result = false;
            }
        }

        // 创建图片文件
        if (result && !createPictureFile(filePath, fileName)) {
            CNetSDKLog.error("Playback::capture()-->createPictureFile() return false");
            result = false;
        }

        // 写数据到图片文件中
        if (result && !writePictureToFile(pictureBuffer, pictureBuffer.length)) {
            // A file that was created but could not be written is removed, so no empty picture
            // stays behind.
            deletePictureFile();
            CNetSDKLog.error("Playback::capture()-->writePictureToFile() return false");
            result = false;
        }

        // 设置结果
        if (result) {
            ret = 1009;
        }

        return ret;
    }

    /**
     * Deletes the file last set by createPictureFile and clears the reference; does nothing when
     * no file is set.
     */
    private void deletePictureFile() {
        try {
            if (null != pictureFile) {
                pictureFile.delete();
                pictureFile = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 写数据到图片文件中 */
    private boolean writePictureToFile(byte[] buffer, int length) {
        if (null == buffer || length <= 0 || null == pictureFile) {
            return false;
        }

        boolean ret = true;

        try {
            // createPictureFile has usually created the file already. FileOutputStream replaces
            // any older content either way.
            if (!pictureFile.exists()) {
                pictureFile.createNewFile();
            }
            // try-with-resources closes the stream even when write throws, before the catch
            // deletes the file.
            try (FileOutputStream out = new FileOutputStream(pictureFile)) {
                out.write(buffer, 0, length);
                out.flush();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            pictureFile.delete();
            pictureFile = null;
            ret = false;
        }

        return ret;
    }

    /** 创建图片文件 */
    private boolean createPictureFile(String filePath, String pictureName) {
        // Both parts must be non-empty. createDirectory makes the folder if needed and returns its
        // absolute path, or an empty string on failure.
        if (null == filePath || null == pictureName || filePath.equals("") || pictureName.equals("")) {
            return false;
        }

        String filePathResult = createDirectory(filePath);
        if (filePathResult.equals("")) {
            return false;
        }

        boolean ret = true;

        try {
            // A file of the same name is reused and later overwritten by writePictureToFile.
            pictureFile = new File(filePathResult + File.separator + pictureName);
            if (!pictureFile.exists()) {
                pictureFile.createNewFile();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            pictureFile = null;
            ret = false;
        }

        return ret;
    }

    /** 在抓拍录像文件路径指定文件夹不存在的情况下，自动创建 */
    private String createDirectory(String path) {
        // The empty string is the failure signal that createPictureFile checks.
        if (null == path || path.equals("")) {
            return "";
        }

        File file = null;

        try {
            file = new File(path);
            if (!file.exists()) {
                // mkdir makes only the last path element. If the parent is missing, the folder
                // stays absent and createNewFile in createPictureFile then throws into its catch.
                file.mkdir();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // 获取绝对路径
        return file.getAbsolutePath();
    }

    /** 获取JEPG图片数据 */
    private byte[] getPictureJpeg() {
        // 判断播放器端口是否有效
        if (-1 == playerPort) {
            // Every failure returns an empty array, never null, and capture treats length 0 as
            // failure.
            CNetSDKLog.error("Playback::getPictureOnJPEG()-->mPlayerPort is Unavailable");
            return new byte[0];
        }

        // 获取图片buffer大小
        int bufferSize = getPictureBufferSize();
        // getPictureBufferSize returns 0 when the picture size cannot be read.
        if (0 >= bufferSize) {
            return new byte[0];
        }

        byte[] pictureBuffer;

        // Allocation follows the picture size, and catching OutOfMemoryError makes capture fail
        // instead of crashing.
        try {
            // 申请空间
            pictureBuffer = new byte[bufferSize];
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            return new byte[0];
        }

        // 获取图片JEPG数据
        Player.MPInteger picSize = new Player.MPInteger();
        // getJPEG fills pictureBuffer and reports the encoded length in picSize.
        if (!Player.getInstance().getJPEG(playerPort, pictureBuffer, bufferSize, picSize)) {
            CNetSDKLog.error("Playback::getPictureOnJPEG()-->getJPEG() return false，errorCode is P" + Player.getInstance().getLastError(playerPort));
            return new byte[0];
        }

        if (0 >= picSize.value) {
            return new byte[0];
        }

        // 截取有效的图片数据长度
        ByteBuffer buffer = ByteBuffer.wrap(pictureBuffer, 0, picSize.value);
        if (null == buffer) {
            return new byte[0];
        }

        // Only the first picSize.value bytes are copied. For example, a 6,220,800-byte buffer
        // holding a 200,000-byte JPEG yields a 200,000-byte array.
        byte[] jpegData = new byte[buffer.remaining()];
        buffer.get(jpegData);
        return jpegData;
    }

    /** 获取图片buffer大小 */
    private int getPictureBufferSize() {
        // 获取图片大小
        Player.MPInteger picWidth = new Player.MPInteger();
        Player.MPInteger picHeight = new Player.MPInteger();
        if (!Player.getInstance().getPictureSize(playerPort, picWidth, picHeight)) {
            CNetSDKLog.error("Playback::getPictureSize()-->getPictureSize() return false，errorCode is P" + Player.getInstance().getLastError(playerPort));
            return 0;
        }

        // Sized at three bytes per pixel, e.g. 1920 x 1080 x 3 = 6,220,800. The int product
        // overflows only above about 715 million pixels.
        return picWidth.value * picHeight.value * 3;
    }

    /** 开始录像 */
    public int startRecord(String filePath, String fileName) {
        // 1010 is the default failure result and 1011 means recording started. The storage checks
        // return the same codes as capture.
        int ret = 1010;
        boolean result = true;

        if (!FileUtils.isSDCardUsable()) {
            ret = 1005;
            result = false;
        }
        else if (FileUtils.getSDCardRemainSize() <= minSdCardRemainSize) {
            ret = 1006;
            result = false;
        }
        else if (2 != playState) {
            CNetSDKLog.error("Playback::startRecord()-->非播放状态不能录像");
            result = false;
        }

        // 创建录像文件
        if (result && !createRecordFile(filePath, fileName)) {
            CNetSDKLog.error("Playback::startRecord()-->createPictureFile() return false");
            result = false;
        }

        // 写录像文件头
        if (result && !writeStreamHead()) {
            CNetSDKLog.error("Playback::startRecord()-->writeStreamHead() return false");
            // When the header could not be written, the file is deleted so no headerless recording
            // stays behind.
            deleteRecordFile();
            result = false;
        }

        // 设置录像标志
        if (result) {
            // From here on, onDataCallBack appends each accepted block after the header.
            isRecording = true;
            ret = 1011;
        }

        return ret;
    }

    /** 停止录像 */
    public void stopRecord() {
        // 检查当前处理录像状态
        if (!isRecording) {
            return;
        }

        // 设置录像标志位为false
        isRecording = false;
        if (null == recordStream) {
            return;
        }

        try {
            recordStream.flush();
            recordStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // finally clears both references even when close throws, so the next startRecord opens
            // a new stream on its own file.
            recordStream = null;
            recordFile = null;
        }
    }

    /** 创建录像文件 */
    private boolean createRecordFile(String filePath, String fileName) {
        if (null == filePath || filePath.equals("") || null == fileName || fileName.equals("")) {
            return false;
        }

        boolean ret = true;

        try {
            // Unlike createPictureFile, this method does not create the directory, so filePath
            // must already exist. An existing file of the same name is truncated when the stream
            // is opened.
            recordFile = new File(filePath + File.separator + fileName);
            if (!recordFile.exists()) {
                recordFile.createNewFile();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            recordFile = null;
            ret = false;
        }

        return ret;
    }

    /** 录像失败需删除文件 */
    private void deleteRecordFile() {
        // Called only after writeStreamHead failed, and that method has already closed and cleared
        // the stream.
        try {
            if (null != recordFile) {
                recordFile.delete();
                recordFile = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 输出文件头 */
    private boolean writeStreamHead() {
        // streamHeader is the copy saved by the first header callback, written whole as the file's
        // first bytes.
        byte[] data = streamHeader.array();

        try {
            // An open stream is reused; otherwise opening recordFile truncates it.
            if (null == recordStream) {
                recordStream = new FileOutputStream(recordFile);
            }

            recordStream.write(data, 0, data.length);
        }
        catch (Exception e) {
            e.printStackTrace();
            // The stream is closed and cleared, so a later startRecord opens a fresh one.
            if (null != recordStream) {
                try {
                    recordStream.close();
                }
                catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
            recordStream = null;
            return false;
        }
        return true;
    }

    /** 开启声音 */
    public boolean startAudio() {
        // Audio needs state 2; playSound acts on the current port.
        if (2 != playState) {
            CNetSDKLog.error("Playback::startAudio()-->非播放状态不能开启音频");
            return false;
        }
        return Player.getInstance().playSound(playerPort);
    }

    /** 关闭声音 */
    public boolean stopAudio() {
        if (2 != playState) {
            CNetSDKLog.error("Playback::stopAudio()-->非播放状态不能关闭音频");
            return false;
        }
        return Player.getInstance().stopSound();
    }

    /** 获取回放播放状态 */
    public int getPlayState() {
        return playState;
    }

    /** 获取播放时间 */
    public long getPlaybackTime() {
        // Time is readable while playing or paused, but not in state 1 before the first frame.
        if ((-1 == playerPort)
                || (2 != playState) && (4 != playState)) {
            return -1;
        }

        // Fields are zeroed first, so a call that leaves them unset shows up below as year 0.
        systemTime.year = 0;
        systemTime.month = 0;
        systemTime.day = 0;
        systemTime.hour = 0;
        systemTime.min = 0;
        systemTime.sec = 0;

        if (!Player.getInstance().getSystemTime(playerPort, systemTime)) {
            return -1;
        }

        int year = systemTime.year;
        int month = systemTime.month;
        int day = systemTime.day;
        int hour = systemTime.hour;
        int min = systemTime.min;
        int sec = systemTime.sec;

        // Year 0 means the player reported no time, handled like the other failures.
        if (0 == year) {
            return -1;
        }

        // Calendar months start at 0, so the player's month 3 becomes index 2. The reused calendar
        // keeps the milliseconds from its creation time, so they are forced to 0 next.
        calendar.set(year, month - 1, day, hour, min, sec);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /** 电子放大 */
    public boolean setDisplayRegion(boolean isEnlarge, CustomRect originalRect, CustomRect currentRect) {
        if ((-1 == playerPort) || (2 != playState)) {
            CNetSDKLog.error("Playback::setDisplayRegion()-->非播放状态不能电子放大");
            return false;
        }

        if (null == surfaceView) {
            CNetSDKLog.error("Playback::setDisplayRegion()-->mSurfaceView为空");
            return false;
        }

        SurfaceHolder videoHolder = surfaceView.getHolder();

        // 还原播放
        if (!isEnlarge) {
            // A null region restores the full, unzoomed picture.
            return Player.getInstance().setDisplayRegion(playerPort, 0, null, videoHolder, 1);
        }

        // 不是还原状态需要做缩放
        if ((null == originalRect) || (null == currentRect)) {
            CNetSDKLog.error("Playback::setDisplayRegion()-->original或current为空");
            return false;
        }

        Player.MPInteger pictureWidth = new Player.MPInteger();
        Player.MPInteger pictureHeight = new Player.MPInteger();

        // 获取电子放大之前的尺寸
        if (!Player.getInstance().getPictureSize(playerPort, pictureWidth, pictureHeight)) {
            CNetSDKLog.error("Playback::setDisplayRegion()-->getPictureSize return false");
            return false;
        }

        // 计算缩放比例，根据原始尺寸和当前尺寸，按相同比例
        float displayScale = (float) (originalRect.getWidth() * 1.0 / currentRect.getWidth());
        float fDstWidth = pictureWidth.value * displayScale;
        float fDstHeight = pictureHeight.value * displayScale;
        // Each view offset is scaled into picture pixels, ignoring its sign. For example, left
        // offset 540 over width 2160 gives 1920*540/2160 = 480, and top offset 300 over height
        // 1200 gives 1080*300/1200 = 270.
        float fDstStartX = (float) (pictureWidth.value * Math.abs(currentRect.getLeft()
                - originalRect.getLeft()) * 1.0 / currentRect.getWidth());
        float fDstStartY = (float) (pictureHeight.value * Math.abs(currentRect.getTop()
                - originalRect.getTop()) * 1.0 / currentRect.getHeight());
        // 图像显示区域
        Player.MPRect pictureRect = new Player.MPRect();
        pictureRect.left = 0;
        pictureRect.top = 0;
        pictureRect.right = pictureWidth.value;
        pictureRect.bottom = pictureHeight.value;

        Player.MPRect zoomRect = new Player.MPRect();
        // With the example above, zoomRect becomes left 480, top 270, right 1440, bottom 810.
        zoomRect.left = (int) fDstStartX;
        zoomRect.top = (int) fDstStartY;
        zoomRect.right = (int) (fDstStartX + fDstWidth);
        zoomRect.bottom = (int) (fDstStartY + fDstHeight);

        // 对zoomRect调整，保证zoomRect不超越pictureRect
        adjustRect(pictureRect, zoomRect);

        // 执行电子放大
        return Player.getInstance().setDisplayRegion(playerPort, 0, zoomRect, videoHolder, 1);
    }

    /**
     * Fits subRect inside limitRect while keeping its size. If it is larger in either dimension it
     * becomes limitRect. Otherwise it is pushed in past the left/top edges and then back from the
     * right/bottom edges. For example, limit 0..1920 with sub 1500..2460 (width 960) ends as
     * 960..1920.
     */
    private void adjustRect(Player.MPRect limitRect, Player.MPRect subRect) {
        int limitWidth = limitRect.right - limitRect.left;
        int limitHeight = limitRect.bottom - limitRect.top;
        int subWidth = subRect.right - subRect.left;
        int subHeight = subRect.bottom - subRect.top;
        if ((subWidth > limitWidth) || (subHeight > limitHeight)) {
            subRect.left = limitRect.left;
            subRect.right = limitRect.right;
            subRect.top = limitRect.top;
            subRect.bottom = limitRect.bottom;
            return;
        }

        if (subRect.left < limitRect.left) {
            subRect.left = limitRect.left;
        }
        subRect.right = subRect.left + subWidth;

        if (subRect.top < limitRect.top) {
            subRect.top = limitRect.top;
        }
        subRect.bottom = subRect.top + subHeight;

        if (subRect.right > limitRect.right) {
            subRect.right = limitRect.right;
            subRect.left = subRect.right - subWidth;
        }

        if (subRect.bottom > limitRect.bottom) {
            subRect.bottom = limitRect.bottom;
            subRect.top = subRect.bottom - subHeight;
        }
    }

    /**
     * 设置回放速度
     */
    public void setPlaybackSpeed(int speed) {
        // With no player port, the call returns before changing the stored speed.
        if (-1 == playerPort) {
            CNetSDKLog.error("Current PlayerPort is -1, setPlaybackSpeed invalid!");
            return;
        }

        // playSpeed is the net count of fast or slow steps applied, and only the difference is
        // sent. For example, going from 2 to -1 means three slow steps.
        if (speed > playSpeed) {
            fastPlayback(speed - playSpeed);
        }
        else if (speed < playSpeed) {
            slowPlayback(playSpeed - speed);
        }

        playSpeed = speed;
    }

    /**
     * 快放
     */
    private void fastPlayback(int fastNum) {
        if (fastNum <= 0) {
            return;
        }

        for (int i = 0; i < fastNum; i++) {
            // Each step is sent to both the RTSP engine and the player, so both change speed
            // together.
            RtspClient.getInstance().playbackFast(rtspHandle);
            Player.getInstance().fast(playerPort);
        }
    }

    /**
     * 慢放
     */
    private void slowPlayback(int slowNum) {
        if (slowNum <= 0) {
            return;
        }

        for (int i = 0; i < slowNum; i++) {
            // Slow steps pair the RTSP engine and the player the same way as fast steps.
            RtspClient.getInstance().playbackSlow(rtspHandle);
            Player.getInstance().slow(playerPort);
        }
    }
}
