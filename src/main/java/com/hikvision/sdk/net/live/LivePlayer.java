/*
 * Plays a live RTSP stream into a SurfaceView by chaining an RtspClient engine to a PlayM4 Player
 * port, and adds snapshot, audio, recording and digital-zoom functions on top of the running
 * stream. startLive creates the RTSP engine, whose data callback opens a player port on the header
 * packet, keeps a copy of that header and feeds each later packet into the port. playState moves
 * from 0 to 1 when RTSP starts and to 2 when the player's display callback fires; capture, audio,
 * recording and zoom requests are refused until state 2. stopLive tears down in reverse order
 * (recording, RTSP engine, player port) and puts the state back to 0. Recording writes the cached
 * header first, then appends whatever the player hands to onPreRecord.
 */
package com.hikvision.sdk.net.live;

import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hik.mcrsdk.rtsp.RtspClient;
import com.hik.mcrsdk.rtsp.RtspClientCallback;
import com.hikvision.sdk.net.bean.CustomRect;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.CNetSDKLog;
import com.hikvision.sdk.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

public class LivePlayer implements PlayerCallBack.PlayerPreRecordCB {
    private int playState = 0;  //预览状态：0-未开始，1-RTSP已启动，2-播放中

    private String rtspUrl = null;  //rtsp地址
    private String rtspUser = "";
    private String rtspPassword = "";
    private SurfaceView surfaceView = null; //播放窗口SurfaceView

    /**
     * -1 means no RTSP engine is held; stopLive releases the engine and resets this to -1.
     */
    private int rtspClientHandle = -1;  //Rtsp句柄
    /**
     * -1 means no player port is open; startPlayer and closePlayer are the only places that move
     * it away from or back to -1.
     */
    public int playerPort = -1; //播放库播放通道号
    /**
     * Replaced on every header packet, sized exactly to that packet, so array() and capacity()
     * cover the header bytes only; startRecord fails while this is still null.
     */
    private ByteBuffer streamHeader; //第一帧数据缓冲区
    /**
     * True only between a fully successful startRecord and the next stopRecord.
     */
    private boolean preRecording = false; //标识是否正在录像
    private File preRecordFile = null;//与录像文件对应的file对象
    /**
     * Opened lazily by the first writeStreamData call, which in practice is the header write
     * inside startRecord.
     */
    private FileOutputStream preRecordStream = null;//输出流,录像数据写入

    /**
     * Counts restarts after connection-error messages; see onMessageCallBack for how it limits
     * retries.
     */
    private int reconnectCount = 0; //rtsp链接失败重连计数
    /**
     * 256 * 1024 * 1024 = 268,435,456; capture and startRecord refuse to run when the reported SD
     * card remaining size is at or below this value.
     */
    private int minRemainSize = 256 * 1024 * 1024; //保证存储空间最小阈值

    /**
     * Set by createPictureFile, cleared by deletePictureFile or by a failed writePictureToFile.
     */
    private File pictureFile = null;

    public LivePlayer() {
        playState = 0;
    }

    /**
     * 设置rtsp信息
     *
     * @param rtspUrl
     * @param rtspUser
     * @param rtspPassword
     */
    public void setRtspInfo(String rtspUrl, String rtspUser, String rtspPassword) {
        this.rtspUrl = rtspUrl;
        this.rtspUser = rtspUser;
        this.rtspPassword = rtspPassword;
    }

    /**
     * 获取LivePlayer当前播放状态
     */
    public int getPlayState() {
        return this.playState;
    }

    /**
     * 开始预览，作用：先初始化rtsp资源(获取RTSP句柄),
     * 在RTSP回调中获取流数据，接着初始化播放库资源(获取播放库端口号)，
     * 向播放库输入流数据.
     *
     * @param surfaceView：播放载体
     * @param callback：回调接口, 以便于将方法执行的结果传递给调用者
     */
    public void startLive(final SurfaceView surfaceView, final OnVMSNetSDKBusiness callback) {
        if (null == surfaceView) {
            CNetSDKLog.error("Live::startLive()-->surfaceView\u4e3a\u7a7a");
            callback.onFailure();
            return;
        }

        // Kept in a field because startPlayer reads its holder later on the RTSP callback, and the
        // reconnect path reuses it.
        this.surfaceView = surfaceView;
        // Only state 1 is rejected. In state 2 the running RTSP engine and player are stopped
        // first, so the new engine doesn't overwrite a live handle.
        if (1 == this.playState) {
            CNetSDKLog.error("Live::startLive()-->\u5904\u4e8e\u64ad\u653e\u72b6\u6001\u65e0\u6cd5\u518d\u6b21\u5f00\u59cb\u9884\u89c8");
            callback.onFailure();
            return;
        }
        if (2 == this.playState) {
            stopLive();
        }

        // 创建播放器回调
        this.rtspClientHandle = RtspClient.getInstance().createRtspClientEngine(new RtspClientCallback() {
            @Override
            public void onDataCallBack(int handle, int dataType, byte[] data, int length, int timeStamp, int packetNo,
                                       int useId) {
                switch (dataType) {
                    case 1:// 流头数据
                        // A failed header is reported to the caller but the RTSP engine keeps
                        // running; playState stays at 1.
                        if (null == data || 0 == length) {
                            CNetSDKLog.error("Live::onDataCallBack()-->data\u4e3a\u7a7a\u6216length\u4e3a\u96f6");
                            callback.onFailure();
                            return;
                        }

                        // 1、启动一个播放库实例并且设置显示模式
                        if (!startPlayer(data, length)) {
                            CNetSDKLog.error("Live::onDataCallBack()-->\u5f00\u542f\u64ad\u653e\u5e93\u5931\u8d25");
                            callback.onFailure();
                            return;
                        }

                        // 2、缓存第一帧实时流数据
                        streamHeader = ByteBuffer.allocate(length);
                        for (int i = 0; i < length; i++) {
                            streamHeader.put(data[i]);
                        }
                        break;
                    default:
                        if (null == data || 0 == length) {
                            CNetSDKLog.error("Live::onDataCallBack()-->data\u4e3a\u7a7a\u6216length\u4e3a\u96f6");
                            callback.onFailure();
                            return;
                        }

                        // 向播放库输入流数据，缓冲区满时稍作等待后重送
                        while (!Player.getInstance().inputData(playerPort, data, length)) {
                            SystemClock.sleep(10);
                            // Retries continue only in state 2; in state 1 (no frame displayed
                            // yet) or after stopLive, the packet is dropped after a single 10 ms
                            // wait.
                            if (2 != playState) {
                                break;
                            }
                        }
                        break;
                }
            }

            @Override
            public void onMessageCallBack(int handle, int messageID, int param1, int param2, int param3) {
                // 258：RTSP连接异常，停止后重连
                if (messageID == 258) {
                    // stopLive sets playState to 0, which lets the nested startLive below pass its
                    // state checks instead of rejecting a state-1 player.
                    stopLive();
                    CNetSDKLog.error("Live::onMessageCallBack()-->RTSP \u8fde\u63a5\u5f02\u5e38");
                    // Counter trace: values 0, 1, 2 and 3 each trigger a restart and increment, so
                    // four reconnects happen; on the fifth error the count is 4, nothing is
                    // restarted and the counter returns to 0.
                    if (reconnectCount > 3) {
                        CNetSDKLog.error("Live::onMessageCallBack()-->RTSP \u8fde\u63a5\u8d85\u8fc73\u6b21");
                        reconnectCount = 0;
                    } else {
                        startLive(LivePlayer.this.surfaceView, callback);
                        reconnectCount++;
                    }
                }
                // Every message, including the connection error after any restart, is forwarded to
                // the caller.
                callback.onStatusCallback(messageID);
            }
        }, 3);// 选择传输模式

        // A negative handle means engine creation failed; playState is left unchanged.
        if (this.rtspClientHandle < 0) {
            CNetSDKLog.error("Live::startLive()-->createRtspClientEngine:errorCode is R:" + RtspClient.getInstance().getLastError());
            callback.onFailure();
            return;
        }

        // The URL, user and password come from setRtspInfo, so that must be called before
        // startLive.
        if (!RtspClient.getInstance().startRtspProc(this.rtspClientHandle, rtspUrl, rtspUser, rtspPassword)) {
            RtspClient.getInstance().releaseRtspClientEngineer(this.rtspClientHandle);
            CNetSDKLog.error("Live::startLive()-->startRtspProc:errorCode is R:" + RtspClient.getInstance().getLastError());
            callback.onFailure();
            return;
        }

        // Success is reported once RTSP is running, before any frame has been decoded; state 2 is
        // reached later in the display callback.
        this.playState = 1;
        callback.onSuccess(true);
    }

    /**
     * 播放库回调
     */
    @Override
    public void onPreRecord(int nPort, byte[] pBuf, int nSize) {
        // Called by the player only after startRecord registered this object via
        // setPreRecordCallBack; the boolean result of the write is not used here.
        writeStreamData(pBuf, nSize);
    }

    /**
     * 录像时写入实时流数据
     *
     * @param data 字节数组
     * @param size 数组长度
     */
    private boolean writeStreamData(byte[] data, int size) {
        // Returns true only when all size bytes were handed to the stream without an exception; IO
        // failures are printed and reported as false.
        boolean ret = false;
        if (data == null || size <= 0) {
            return ret;
        }

        // No file means no recording target, so data is silently discarded.
        if (preRecordFile == null) {
            return ret;
        }

        try {
            if (preRecordStream == null) {
                // FileOutputStream(File) truncates an existing file, so reusing a record name
                // overwrites the earlier recording.
                preRecordStream = new FileOutputStream(preRecordFile);
            }

            preRecordStream.write(data, 0, size);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 开启播放库实例
     *
     * @param data RTSP流数据
     * @param size  流数据大小
     */
    private boolean startPlayer(byte[] data, int size) {
        // Returns true only when every step from port allocation through play succeeded; each
        // early return leaves a reason in the log.
        boolean result = false;

        // 1、释放旧的播放库实例
        if (-1 != this.playerPort) {
            closePlayer();
        }

        // 2\校验数据的合法性
        if (data == null || size == 0) {
            CNetSDKLog.error("Live::startPlayer()-->data\u4e3a\u7a7a\u6216length\u4e3a\u96f6");
            return result;
        }

        // 3、获取/分配播放库端口号
        this.playerPort = Player.getInstance().getPort();

        // getPort returns -1 when the player has no free port.
        if (-1 == this.playerPort) {
            CNetSDKLog.error("Live::startPlayer()-->mPlayerPort\u4e3a-1");
            return result;
        }

        // 4、设置流文件打开模式
        if (!Player.getInstance().setStreamOpenMode(this.playerPort, 0)) {
            CNetSDKLog.error("Live::startPlayer()-->setStreamOpenMode failed! errorCode is P" + Player.getInstance().getLastError(this.playerPort));
            // The port is freed here because it was never opened as a stream.
            Player.getInstance().freePort(this.playerPort);
            this.playerPort = -1;
            return result;
        }

        //5、打开流
        if (!Player.getInstance().openStream(this.playerPort, data, size, 2 * 1024 * 1024)) {
            CNetSDKLog.error("Live::startPlayer()-->openStream failed!Port: " + this.playerPort +
                    "ErrorCode is P " + Player.getInstance().getLastError(this.playerPort));
            return result;
        }

        //6、设置显示画面，关闭各类私有数据的渲染
        Player.getInstance().renderPrivateData(this.playerPort, 1, 0);
        Player.getInstance().renderPrivateData(this.playerPort, 2, 0);
        Player.getInstance().renderPrivateData(this.playerPort, 4, 0);
        Player.getInstance().renderPrivateData(this.playerPort, 8, 0);
        Player.getInstance().renderPrivateData(this.playerPort, 16, 0);
        Player.getInstance().renderPrivateData(this.playerPort, 32, 0);

        // The display callback is the only place playState reaches 2, so features gated on state 2
        // wait for the first rendered frame.
        if (!Player.getInstance().setDisplayCB(this.playerPort,
                new PlayerCallBack.PlayerDisplayCB() {
                    @Override
                    public void onDisplay(int nPort, byte[] pBuf, int nSize, int nWidth, int nHeight, int nStamp, int nType, int nReserved) {
                        if (2 != playState) {
                            // 解码回调中状态变成“播放中”
                            playState = 2;
                        }
                    }
                })) {
            CNetSDKLog.error("Live::startPlayer()-->setDisplayCB() failed errorCode is P" + Player.getInstance().getLastError(this.playerPort));
            return result;
        }

        // surfaceView is non-null here because startLive rejects a null view before creating the
        // engine.
        SurfaceHolder surfaceHolder = this.surfaceView.getHolder();
        if (null == surfaceHolder) {
            CNetSDKLog.error("Live::startPlayer()-->surfaceHolder\u4e3a\u7a7a");
            return result;
        }

        if (!Player.getInstance().play(this.playerPort, surfaceHolder)) {
            CNetSDKLog.error("Live::startPlayer()-->paly failed!Port: " + this.playerPort
                    + "PlayView Surface: " + surfaceHolder + "errorCode is P" + Player.getInstance().getLastError(this.playerPort));
            return result;
        }

        result = true;
        return result;
    }

    /**
     * 关闭LivePlayer
     */
    public boolean stopLive() {
        // Returns false only when called in state 0; otherwise teardown always completes and
        // returns true, even if individual player calls fail.
        boolean result = false;
        if (0 == this.playState) {
            CNetSDKLog.error("Live::stopLive()-->\u521d\u59cb\u5316\u9636\u6bb5\u65e0\u9700\u505c\u6b62");
            return result;
        }

        // Recording is stopped first, while playerPort is still valid, because stopRecord uses
        // that port to unregister the record callback.
        if (this.preRecording) {
            stopRecord();
            this.preRecording = false;
        }

        // The RTSP engine is stopped before the player is closed so no more packets are fed into a
        // port that is being freed.
        if (-1 != this.rtspClientHandle) {
            RtspClient.getInstance().stopRtspProc(this.rtspClientHandle);
            RtspClient.getInstance().releaseRtspClientEngineer(this.rtspClientHandle);
            this.rtspClientHandle = -1;
        }

        this.closePlayer();

        this.playState = 0;
        result = true;
        return result;
    }

    /**
     * 关闭播放库实例
     */
    private void closePlayer() {
        // Each release step is attempted even if an earlier one failed; failures are only logged,
        // and the port is reset to -1 in every case.
        if (-1 != this.playerPort) {
            if (!Player.getInstance().stop(this.playerPort)) {
                CNetSDKLog.error("Live::closePlayer()-->stop failed! errorCode is P" + Player.getInstance().getLastError(this.playerPort));
            }

            if (!Player.getInstance().closeStream(this.playerPort)) {
                CNetSDKLog.error("Live::closePlayer()-->closeStream failed! errorCode is P" + Player.getInstance().getLastError(this.playerPort));
            }

            if (!Player.getInstance().freePort(this.playerPort)) {
                CNetSDKLog.error("Live::closePlayer()-->freePort failed! errorCode is P" + Player.getInstance().getLastError(this.playerPort));
            }

            this.playerPort = -1;
        }
    }

    /**
     * Returns 0 when the picture size cannot be read; callers treat 0 as failure.
     */
    private int getPictureBufferSize() {
        Player.MPInteger width = new Player.MPInteger();
        Player.MPInteger height = new Player.MPInteger();

        if (!Player.getInstance().getPictureSize(this.playerPort, width, height)) {
            CNetSDKLog.error("Live::getPictureSize()-->getPictureSize() return false\uff0cerrorCode is P" +
                    Player.getInstance().getLastError(this.playerPort));
            return 0;
        }

        // Three bytes per pixel, e.g. 1920 x 1080 gives 6,220,800 bytes, used as an upper bound
        // for the JPEG buffer.
        return width.value * height.value * 3;
    }

    /**
     * Never returns null; an empty array signals failure at any step, so callers only need to
     * check the length.
     */
    private byte[] getPictureData() {
        byte[] picBuffer;
        if (-1 == this.playerPort) {
            CNetSDKLog.error("Live::getPictureOnJPEG()-->mPlayerPort is Unavailable");
            picBuffer = new byte[0];
            return picBuffer;
        }

        int bufSize = this.getPictureBufferSize();
        if (0 >= bufSize) {
            picBuffer = new byte[0];
            return picBuffer;
        }

        try {
            picBuffer = new byte[bufSize];
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            picBuffer = new byte[0];
            return picBuffer;
        }

        Player.MPInteger picSize = new Player.MPInteger();

        // getJPEG fills picBuffer and writes the actual JPEG length into picSize, which is usually
        // far below bufSize.
        if (!Player.getInstance().getJPEG(this.playerPort, picBuffer, bufSize, picSize)) {
            CNetSDKLog.error("Live::getPictureOnJPEG()-->getJPEG() return false\uff0cerrorCode is P" +
                    Player.getInstance().getLastError(this.playerPort));
            picBuffer = new byte[0];
            return picBuffer;
        }

        if (0 >= picSize.value) {
            picBuffer = new byte[0];
            return picBuffer;
        }

        // The wrapped buffer starts at position 0 with limit picSize, so get() below copies
        // exactly picSize bytes, e.g. 150,000 bytes out of a 6,220,800-byte buffer.
        ByteBuffer picByteBuffer = ByteBuffer.wrap(picBuffer, 0, picSize.value);

        if (null == picByteBuffer) {
            picBuffer = new byte[0];
            return picBuffer;
        }

        // 只取JPEG实际大小的数据
        byte[] jpegData = new byte[picSize.value];
        picByteBuffer.get(jpegData);
        return jpegData;
    }

    /**
     * The field is cleared in finally, so it is null afterwards even if delete throws.
     */
    private void deletePictureFile() {
        try {
            if (null == pictureFile) {
                return;
            }

            pictureFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pictureFile = null;
        }
    }

    /**
     * Returns the absolute directory path, or an empty string for null or empty input or when an
     * exception occurs; callers treat an empty result as failure.
     */
    private String ensureDirectory(String path) {
        String result = "";

        if (path == null || path.equals("")) {
            return result;
        }

        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            result = dir.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Creates the directory tree if needed and stores the target in pictureFile; an existing file
     * with the same name is reused and later overwritten.
     */
    private boolean createPictureFile(String pictureDir, String pictureName) {
        boolean createStatus = false;

        if ((null == pictureDir) || (null == pictureName) || pictureDir.equals("") || pictureName.equals("")) {
            return createStatus;
        }

        String dirPath = ensureDirectory(pictureDir);
        if (dirPath.equals("")) {
            return createStatus;
        }

        try {
            pictureFile = new File(dirPath + File.separator + pictureName);
            if (!pictureFile.exists()) {
                pictureFile.createNewFile();
            }

            createStatus = true;
        } catch (Exception e) {
            e.printStackTrace();
            pictureFile = null;
        }

        return createStatus;
    }

    private boolean writePictureToFile(byte[] dataBuf, int dataSize) {
        boolean writeStatus = false;

        // The length check rejects a buffer longer than dataSize; capture passes the array length,
        // so the two are always equal there.
        if ((null == dataBuf) || (dataSize <= 0) || (dataBuf.length > dataSize)) {
            return writeStatus;
        }

        if (null == pictureFile) {
            return writeStatus;
        }

        try {
            if (!pictureFile.exists()) {
                pictureFile.createNewFile();
            }

            // try-with-resources closes the stream even when write or flush throws.
            try (FileOutputStream writeStream = new FileOutputStream(pictureFile)) {
                writeStream.write(dataBuf, 0, dataSize);
                writeStream.flush();
            }

            writeStatus = true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the file is removed and the field cleared, so the later deletePictureFile
            // call in capture returns early.
            pictureFile.delete();
            pictureFile = null;
        }

        return writeStatus;
    }

    /**
     * 截图
     *
     * @param pictureDir:  截图存储路径
     * @param pictureName: 截图文件名
     * @return 1007-成功，1004-SD卡不可用，1005-存储空间不足，1006-失败
     */
    public int capture(String pictureDir, String pictureName) {
        // Checks run in a fixed order (SD card usable, free space, playing state, image data, file
        // creation, write), and the first failing check decides the code.
        int flag = 1006;
        if (!FileUtils.isSDCardUsable()) {
            flag = 1004;
            return flag;
        }

        if (FileUtils.getSDCardRemainSize() <= minRemainSize) {
            flag = 1005;
            return flag;
        }

        if (2 != this.playState) {
            CNetSDKLog.error("Live::capture()-->\u975e\u64ad\u653e\u72b6\u6001\u4e0d\u80fd\u6293\u62cd");
            return flag;
        }

        // The JPEG is grabbed before any file is created, so a failed grab leaves no empty file
        // behind.
        byte[] pictureBuffer = this.getPictureData();
        if (null == pictureBuffer || 0 == pictureBuffer.length) {
            CNetSDKLog.error("Live::capture()-->pictureBuffer is null or length 0");
            return flag;
        }

        if (!createPictureFile(pictureDir, pictureName)) {
            CNetSDKLog.error("Live::capture()-->createPictureFile() return false");
            return flag;
        }

        if (!writePictureToFile(pictureBuffer, pictureBuffer.length)) {
            this.deletePictureFile();
            CNetSDKLog.error("Live::capture()-->writePictureToFile() return false");
            return flag;
        }

        return 1007;
    }

    /**
     * 开启音频
     */
    public boolean startAudio() {
        boolean result = false;

        if (2 != this.playState) {
            CNetSDKLog.error("Live::startAudio()-->\u975e\u64ad\u653e\u72b6\u6001\u4e0d\u80fd\u5f00\u542f\u97f3\u9891");
            return result;
        }

        // playSound is bound to this player's port, while stopSound below takes no port argument.
        result = Player.getInstance().playSound(this.playerPort);

        return result;
    }

    /**
     * 停止音频
     */
    public boolean stopAudio() {
        boolean result = false;

        if (2 != this.playState) {
            CNetSDKLog.error("Live::stopAudio()-->\u975e\u64ad\u653e\u72b6\u6001\u4e0d\u80fd\u5173\u95ed\u97f3\u9891");
            return result;
        }

        result = Player.getInstance().stopSound();

        return result;
    }

    /**
     * Unlike createPictureFile, the directory is not created here, so recordPath must already
     * exist or createNewFile throws and the method returns false.
     */
    private boolean createRecordFile(String recordPath, String recordName) {
        boolean result = false;

        if (null == recordPath || recordPath.equals("")) {
            return result;
        }
        if (null == recordName || recordName.equals("")) {
            return result;
        }

        try {
            this.preRecordFile = new File(recordPath + File.separator
                    + recordName);
            if (!preRecordFile.exists()) {
                preRecordFile.createNewFile();
            }

            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            this.preRecordFile = null;
        }

        return result;
    }

    /**
     * Clears preRecordFile in finally, so startRecord's failure path always ends with no record
     * file set.
     */
    private void deleteRecordFile() {
        try {
            if (null == preRecordFile) {
                return;
            }

            preRecordFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            preRecordFile = null;
        }
    }

    /**
     * 开始录像
     *
     * @param recordDir:  录像存储路径
     * @param recordName: 录像文件名
     * @return 1009-成功，1004-SD卡不可用，1005-存储空间不足，1008-失败
     */
    public int startRecord(String recordDir, String recordName) {
        // Return codes follow the same pattern as capture: 1004 and 1005 for storage problems,
        // 1008 for any other failure and 1009 on success.
        int flag = 1008;
        if (!FileUtils.isSDCardUsable()) {
            flag = 1004;
            return flag;
        }

        if (FileUtils.getSDCardRemainSize() <= minRemainSize) {
            flag = 1005;
            return flag;
        }

        if (2 != this.playState) {
            CNetSDKLog.error("Live::startRecord()-->\u975e\u64ad\u653e\u72b6\u6001\u4e0d\u80fd\u5f55\u50cf");
            return flag;
        }

        if (!createRecordFile(recordDir, recordName)) {
            CNetSDKLog.error("Live::startRecord()-->createPictureFile() return false");
            return flag;
        }

        // 录像文件先写入缓存的流头
        if (null == preRecordFile || null == streamHeader || !writeStreamData(streamHeader.array(), streamHeader.capacity())) {
            flag = 1008;
            // The stream is closed before the file is deleted so no open handle is left on a
            // removed file.
            if (null != preRecordStream) {
                try {
                    preRecordStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                preRecordStream = null;
            }
            this.deleteRecordFile();
            CNetSDKLog.error("Live::startRecord()-->writeStreamHead() return false");
            return flag;
        }

        // 开启录像回调
        if (!Player.getInstance().setPreRecordFlag(this.playerPort, true)) {
            return flag;
        }

        if (!Player.getInstance().setPreRecordCallBack(this.playerPort, this)) {
            return flag;
        }

        // Set only after both player calls succeed; stopRecord does nothing while this is false.
        preRecording = true;
        return 1009;
    }

    /**
     * 停止录像
     */
    public void stopRecord() {
        // Only a recording that startRecord fully started is stopped; calling this twice is
        // harmless.
        if (!preRecording) {
            return;
        }

        preRecording = false;

        // startRecord opened the stream when it wrote the stream header.
        if (null == preRecordStream) {
            return;
        }

        try {
            // The stream is flushed and closed before the callback is removed.
            preRecordStream.flush();
            preRecordStream.close();

            // 关闭录像回调
            Player.getInstance().setPreRecordCallBack(this.playerPort, null);
            Player.getInstance().setPreRecordFlag(this.playerPort, false);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both fields are cleared even if closing fails, so the next startRecord starts from a
            // fresh file and stream.
            preRecordStream = null;
            preRecordFile = null;
        }
    }

    /**
     * 设置显示窗口内容比例
     *
     * @param isFullScreen：true-全屏模式，false-原始比例模式
     * @param originalRect
     * @param currentRect
     */
    public boolean setDisplayRegion(boolean isFullScreen, CustomRect originalRect, CustomRect currentRect) {
        boolean result = false;
        // Zoom needs an open port and a rendered frame, because the picture size is read from the
        // player.
        if (-1 == this.playerPort || 2 != this.playState) {
            CNetSDKLog.error("Live::setDisplayRegion()-->\u975e\u64ad\u653e\u72b6\u6001\u4e0d\u80fd\u7535\u5b50\u653e\u5927");
            return result;
        }

        if (null == this.surfaceView) {
            CNetSDKLog.error("Live::setDisplayRegion()-->mSurfaceView\u4e3a\u7a7a");
            return result;
        }

        SurfaceHolder displayHolder = this.surfaceView.getHolder();
        // Passing a null region shows the whole picture at its own aspect ratio.
        if (!isFullScreen) {
            // 设置播放画面显示模式，按比例显示，不一定填充屏幕；
            result = Player.getInstance().setDisplayRegion(this.playerPort, 0, null,
                    displayHolder, 1);
            return result;
        }

        // Both rects are needed only for the zoomed path, so the non-fullscreen path accepts
        // nulls.
        if (null == originalRect || null == currentRect) {
            CNetSDKLog.error("Live::setDisplayRegion()-->original\u6216current\u4e3a\u7a7a");
            return result;
        }

        Player.MPInteger videoWidth = new Player.MPInteger();
        Player.MPInteger videoHeight = new Player.MPInteger();

        if (!Player.getInstance().getPictureSize(this.playerPort, videoWidth, videoHeight)) {
            CNetSDKLog.error("Live::setDisplayRegion()-->getPictureSize return false");
            return result;
        }

        // Zoom factor is the original rect width over the current rect width, and the same factor is
        // used for both axes so the aspect ratio is kept. Example: original width 540, current width
        // 1080 gives 0.5, so a 1920x1080 picture maps to a 960x540 window.
        float scaleX = (float) (originalRect.getWidth() * 1.0 / currentRect.getWidth());
        float scaleY = scaleX;
        float showWidth = videoWidth.value * scaleX;
        float showHeight = videoHeight.value * scaleY;

        // Offsets are scaled from current-rect units into video pixels, using the absolute distance
        // between the two rects' left and top edges. A currentRect width or height of 0 gives an
        // infinite or NaN offset, which the int casts below then clamp.
        float startX = (float) (videoWidth.value * Math.abs(currentRect.getLeft() - originalRect.getLeft())
                * 1.0 / currentRect.getWidth());

        float startY = (float) (videoHeight.value * Math.abs(currentRect.getTop() - originalRect.getTop())
                * 1.0 / currentRect.getHeight());

        Player.MPRect pictureRect = new Player.MPRect();
        pictureRect.left = 0;
        pictureRect.top = 0;
        pictureRect.right = videoWidth.value;
        pictureRect.bottom = videoHeight.value;

        Player.MPRect zoomRect = new Player.MPRect();
        zoomRect.left = (int) startX;
        zoomRect.top = (int) startY;
        zoomRect.right = (int) (startX + showWidth);
        zoomRect.bottom = (int) (startY + showHeight);

        // Clamps zoomRect so it lies inside the full picture before it is handed to the player.
        adjustRect(pictureRect, zoomRect);

        // 设置显示区域为计算出的局部画面
        result = Player.getInstance()
                .setDisplayRegion(this.playerPort, 0, zoomRect, displayHolder, 1);

        return result;
    }

    /**
     * Moves child inside parent while keeping its size where possible; a child wider or taller
     * than the parent is replaced by the whole parent.
     */
    private void adjustRect(Player.MPRect parent, Player.MPRect child) {
        int parentWidth = parent.right - parent.left;
        int parentHeight = parent.bottom - parent.top;

        int childWidth = child.right - child.left;
        int childHeight = child.bottom - child.top;

        if ((childWidth > parentWidth) || (childHeight > parentHeight)) {
            child.left = parent.left;
            child.right = parent.right;
            child.top = parent.top;
            child.bottom = parent.bottom;
            return;
        }

        // Shifting only left or top first, then recomputing right or bottom from the saved size,
        // keeps the width and height unchanged.
        if (child.left < parent.left) {
            child.left = parent.left;
        }

        child.right = child.left + childWidth;

        if (child.top < parent.top) {
            child.top = parent.top;
        }

        child.bottom = child.top + childHeight;

        // Example: parent 0 to 1920 and child left 1500 with width 960 gives right 2460, which is
        // clamped to 1920 with left moved to 960.
        if (child.right > parent.right) {
            child.right = parent.right;
            child.left = child.right - childWidth;
        }

        // Vertical overflow is handled the same way; because the size fits inside the parent, top
        // cannot fall below parent.top after this shift.
        if (child.bottom > parent.bottom) {
            child.bottom = parent.bottom;
            child.top = child.bottom - childHeight;
        }
    }
}
