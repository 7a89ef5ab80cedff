package com.hikvision.sdk;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.Keep;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hikvision.sdk.consts.SDKConstant;
import com.hikvision.sdk.net.bean.CameraInfo;
import com.hikvision.sdk.net.bean.CustomRect;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.net.business.LiveBusiness;
import com.hikvision.sdk.net.business.SessionBusiness;
import com.hikvision.sdk.net.business.PlaybackBusiness;
import com.hikvision.sdk.net.business.VmsResourceBusiness;
import com.hikvision.sdk.net.live.LocalPlayback;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * vms网络模式SDK接口
 */
@Keep
public class VMSNetSDK {
	/**
	 * Set only by getInstance; the private constructor allows no other instance.
	 */
	private static volatile VMSNetSDK instance = null;
	/**
	 * Stays null until init runs; init overwrites any earlier value.
	 */
	private static Application APPLICATION;
	//视频直播业务逻辑组
	private List<LiveBusiness> liveBusinessList = new LinkedList<>();
	//视频回放业务逻辑组
	private List<PlaybackBusiness> playBackBusinessList = new LinkedList<>();
	//本地文件播放业务接口
	private LocalPlayback localPlayback = new LocalPlayback();
	//设备对讲所在的直播窗口
	private int intercomPlayID = 1;
	private Activity mContext;

	private VMSNetSDK() {
	}

	/**
	 * Returns one shared instance. The lock is taken only while no instance exists yet.
	 */
	public static VMSNetSDK getInstance() {
		if (instance == null) {
			synchronized (VMSNetSDK.class) {
				// Checked again inside the lock so that two threads that both saw null outside it
				// cannot each create an instance.
				if (instance == null) {
					instance = new VMSNetSDK();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化方法，Application中调用
	 *
	 * @param application
	 */
	public static void init(Application application) {
		// Static and independent of getInstance, so it can run before or after the instance is
		// created.
		APPLICATION = application;
	}

	/**
	 * Returns null if init has not been called.
	 */
	public static Application getApplication() {
		return APPLICATION;
	}

	/**
	 * 登录
	 *
	 * @param serverAddress 服务器地址
	 * @param userName      用户名
	 * @param password      用户密码
	 * @param macAddress    终端MAC地址
	 * @param listener      回调接口
	 */
	public void Login(String serverAddress, String userName, String password, String macAddress, OnVMSNetSDKBusiness listener) {
		SessionBusiness.getInstance().login(serverAddress, userName, password, macAddress, listener);
	}

	/**
	 * 注销（切换账号操作）
	 *
	 * @param listener 回调接口
	 */
	public void Logout(OnVMSNetSDKBusiness listener) {
		SessionBusiness.getInstance().logout(listener);
	}

	/**
	 * 获取虚拟根目录信息
	 *
	 * @param curPage       页码
	 * @param sysType       系统类型
	 * @param numPerPage    每页条数
	 * @param listener      回调结果
	 */
	public void getRootCtrlCenterInfo(int curPage, int sysType, int numPerPage, OnVMSNetSDKBusiness listener) {
		VmsResourceBusiness.getInstance().getRootCtrlCenterInfo(curPage, sysType, numPerPage, listener);
	}

	/**
	 * 获取某级目录的子资源信息
	 *
	 * @param curPage        页码
	 * @param numPerPage     每页条数
	 * @param sysType        系统类型
	 * @param parentNodeType 显示树节点类型
	 * @param pId            父节点ID
	 * @param listener       回调结果
	 */
	public void getSubResourceList(int curPage, int numPerPage, int sysType, int parentNodeType, String pId, OnVMSNetSDKBusiness listener) {
		VmsResourceBusiness.getInstance().getSubResourceList(curPage, numPerPage, sysType, parentNodeType, pId, listener);
	}

	/**
	 * 判断当前用户是否有某一个直播的权限
	 *
	 * @param subResourceNode 子节点资源
	 * @return 是否有权限
	 */
	public boolean checkLivePermission(SubResourceNodeBean subResourceNode) {
		return VmsResourceBusiness.getInstance().hasLiveCapability(subResourceNode);
	}

	public boolean checkPtzPermission(SubResourceNodeBean subResourceNode) {
		return VmsResourceBusiness.getInstance().hasPtzCapability(subResourceNode);
	}

	/**
	 * 判断当前用户是否有某一路回放的权限
	 *
	 * @param subResourceNode 子节点资源
	 * @return 是否有权限
	 */
	public boolean checkPlayBackPermission(SubResourceNodeBean subResourceNode) {
		return VmsResourceBusiness.getInstance().hasPlaybackCapability(subResourceNode);
	}

	/******************************************************************************
	 * 直播接口
	 *****************************************************************************/

	/**
	 * 开始直播
	 *
	 * @param playID
	 * @param sysCode       设备控制码
	 * @param surfaceView   视频播放窗口
	 * @param streamType    码流类型
	 * @param listener 回调处理
	 */
	public void startLiveOpt(int playID, String sysCode, SurfaceView surfaceView, int streamType, OnVMSNetSDKBusiness listener) {
		// The first call for a new playID also creates that live slot; see getLiveBusiness for the
		// order rule.
		getLiveBusiness(playID).startLive("", sysCode, surfaceView, streamType, listener);
	}


	/**
	 * 停止直播
	 *
	 * @return
	 */
	public boolean stopLiveOpt(int playID) {
		return getLiveBusiness(playID).stopLive();
	}

	/**
	 * 直播抓图
	 *
	 * @param playID
	 * @param dirName  保存图片的目录名
	 * @param fileName 保存的图片文件名(不带后缀)
	 */
	public int captureLiveOpt(int playID, String dirName, String fileName) {
		return getLiveBusiness(playID).capture(dirName, fileName);
	}

	/**
	 * 开始直播录像
	 *
	 * @param playID
	 * @param dirName     保存录像的目录名
	 * @param fileName    保存的文件名
	 */
	public int startLiveRecordOpt(int playID, String dirName, String fileName) {
		return getLiveBusiness(playID).startRecord(dirName, fileName);
	}

	/**
	 * 停止直播录像
	 *
	 * @param playID
	 */
	public void stopLiveRecordOpt(int playID) {
		getLiveBusiness(playID).stopRecord();
	}

	/**
	 * 开始直播音频
	 *
	 * @param playID
	 */
	public boolean startLiveAudioOpt(int playID) {
		return getLiveBusiness(playID).startAudio();
	}

	/**
	 * 停止直播音频
	 */
	public boolean stopLiveAudioOpt(int playID) {
		return getLiveBusiness(playID).stopAudio();
	}

	/**
	 * 直播电子放大
	 *
	 * @param playID
	 * @param isOpen       开启设置为true，关闭设置为false
	 * @param originalRect 原视频载入的矩形区域
	 * @param currRect     当前电子放大显示的矩形区域
	 */
	public boolean zoomLiveOpt(int playID, boolean isOpen, CustomRect originalRect, CustomRect currRect) {
		return getLiveBusiness(playID).setDisplayRegion(isOpen, originalRect, currRect);
	}

	/**
	 * PTZ控制命令
	 *
	 * @param playID
	 * @param action          PTZ控制动作（START/STOP）
	 * @param command         PTZ控制命令
	 * @param speed           云台速度
	 */
	public void sendPTZCtrlCommand(int playID, boolean isOldVersion, String action, int command, int speed, OnVMSNetSDKBusiness listener) {
		// speed reaches the device only in the else branch; the isOldVersion path sends the
		// command without it.
		if (isOldVersion) {
			getLiveBusiness(playID).ptzControl(action, command, listener);
		} else {
			getLiveBusiness(playID).ptzControlWithSpeed(action, command, speed, listener);
		}
	}

	/**
	 * 云台三维放大控制
	 *
	 * @param pointX
	 * @param pointY
	 * @param dragWidth
	 * @param dragHeight
	 */
	public void ptzThirdEnlargeControl(int playID, int pointX, int pointY, int dragWidth, int dragHeight, OnVMSNetSDKBusiness listener) {
		getLiveBusiness(playID).ptzThirdEnlargeControl(pointX, pointY, dragWidth, dragHeight, listener);
	}

	/*******************************************************************************************************************
	 * 设备语音对讲相关
	 ******************************************************************************************************************/

	/**
	 * 获取对讲语音通道数量
	 *
	 * @return
	 */
	public int getTalkChannelsOpt(int playID) {
		return getLiveBusiness(playID).getTalkChannelCount();
	}

	/**
	 * 打开语音对讲
	 */
	public void openLiveTalkOpt(Activity context, int playID, int channelNo, OnVMSNetSDKBusiness listener) {
		// Keeps the Activity of the most recent talk request; each call replaces the previous one.
		mContext = context;
		getLiveBusiness(playID).openTalk(context, channelNo, listener);

	}

	/**
	 * 对讲通道调节接口
	 *
	 * @param volume 音量值
	 */
	public void setChangeChannel(int volume) {
		// Always acts on live slot 1 and creates that slot if no live slot exists yet.
		getLiveBusiness(1).setTalkVolume(volume);
	}

	/**
	 * 关闭语音对讲
	 */
	public void closeLiveTalkOpt(int playID) {
		getLiveBusiness(playID).closeTalk();
	}

	/**
	 * 关闭无直播的语音对讲
	 */
	public void closeNoLiveTalk(int playID, OnVMSNetSDKBusiness listener) {
		getLiveBusiness(playID).releaseTalk(listener);
	}

	/**
	 * VMS设备对讲接口
	 *
	 * @param localIp    终端的IP地址
	 * @param devicePort 设备端口
	 * @param deviceId   设备编号
	 * @param streamType 码流类型
	 */
	public void startVoiceIntercomWithDeviceID(int playID, String localIp, int devicePort, String deviceId, int streamType, OnVMSNetSDKBusiness listener) {
		intercomPlayID = playID;
		getLiveBusiness(playID).openTalkByIp(localIp, devicePort, deviceId, streamType, listener);
	}

	/**
	 * 停止VMS设备对讲
	 * 释放对讲相关资源
	 */
	public void stopVoiceIntercom() {
		// Acts on the slot of the last startVoiceIntercomWithDeviceID (1 before any), so talk
		// opened on another slot through openLiveTalkOpt is not closed here.
		getLiveBusiness(intercomPlayID).closeTalk();
	}

	/************************************************************************************************************************
	 * 录像回放接口
	 ***********************************************************************************************************************/

	/**
	 * 获取当前录像包含接口信息
	 *
	 * @param playID
	 * @param sysCode         设备控制码
	 * @param listener        回调接口
	 */
	public void getPlayBackCameraInfo(int playID, String sysCode, OnVMSNetSDKBusiness listener) {
		// Like the other playback calls, this creates the playback slot on first use, under the
		// same in-order playID rule.
		getPlayBackBusiness(playID).getCameraInfo("", sysCode, listener);
	}

	/**
	 * 录像段信息查询方法
	 *
	 * @param playID
	 * @param info            包含录像回放信息的bean
	 * @param startTime       开始时间
	 * @param endTime         结束时间
	 * @param storageType     存储类型
	 * @param guid            查询用的GUID
	 * @param listener        回调接口
	 */
	public void queryRecordSegment(int playID, CameraInfo info, Calendar startTime, Calendar endTime, int storageType, String guid, OnVMSNetSDKBusiness listener) {
		getPlayBackBusiness(playID).queryRecordInfo(Double.parseDouble(SDKConstant.VERSION), info, startTime, endTime, storageType, guid, listener);
	}


	/**
	 * 开始播放录像
	 *
	 * @param playID
	 * @param surfaceView     显示视频的控件
	 * @param playbackUrl     回放url
	 * @param listener        回调接口
	 */
	public void startPlayBackOpt(int playID, SurfaceView surfaceView, String playbackUrl, Calendar startTime, Calendar endTime, OnVMSNetSDKBusiness listener) {
		getPlayBackBusiness(playID).getAuthorityToken(surfaceView, playbackUrl, startTime, endTime, listener);
	}

	/**
	 * 暂停录像回放
	 *
	 * @param playID
	 * @return
	 */
	public boolean pausePlayBackOpt(int playID) {
		return getPlayBackBusiness(playID).pausePlayBack();
	}

	/**
	 * 恢复录像回放
	 *
	 * @param playID
	 * @return
	 */
	public boolean resumePlayBackOpt(int playID) {
		return getPlayBackBusiness(playID).resumePlayBack();
	}

	/**
	 * 回放绑定视屏窗口
	 *
	 * @return
	 */
	public boolean setVideoWindowOpt(int playID, SurfaceHolder surfaceHolder) {
		return getPlayBackBusiness(playID).attachSurface(surfaceHolder);
	}

	/**
	 * 停止录像回放
	 *
	 * @param playID
	 * @return
	 */
	public boolean stopPlayBackOpt(int playID) {
		return getPlayBackBusiness(playID).stopPlayBack();
	}

	/**
	 * 回放抓图
	 *
	 * @param playID
	 * @param dirName  保存图片的目录名
	 * @param fileName 保存的图片文件名(不带后缀)
	 */
	public int capturePlaybackOpt(int playID, String dirName, String fileName) {
		return getPlayBackBusiness(playID).capture(dirName, fileName);
	}

	/**
	 * 开始回放录像
	 *
	 * @param playID
	 * @param dirName     保存回放文件的目录名
	 * @param fileName    保存回放文件的文件名
	 */
	public int startPlayBackRecordOpt(int playID, String dirName, String fileName) {
		return getPlayBackBusiness(playID).startRecord(dirName, fileName);
	}

	/**
	 * 停止回放录像
	 *
	 * @param playID
	 */
	public void stopPlayBackRecordOpt(int playID) {
		getPlayBackBusiness(playID).stopRecord();
	}


	/**
	 * 开始回放音频
	 *
	 * @param playID
	 */
	public boolean startPlayBackAudioOpt(int playID) {
		return getPlayBackBusiness(playID).startAudio();
	}

	/**
	 * 停止回放音频
	 */
	public boolean stopPlayBackAudioOpt(int playID) {
		return getPlayBackBusiness(playID).stopAudio();
	}

	/**
	 * 录像回放电子放大
	 *
	 * @param playID
	 * @param isOpen       开启设置为true，关闭设置为false
	 * @param originalRect 原视频载入的矩形区域
	 * @param currRect     当前电子放大显示的矩形区域
	 */
	public boolean zoomPlayBackOpt(int playID, boolean isOpen, CustomRect originalRect, CustomRect currRect) {
		return getPlayBackBusiness(playID).setDisplayRegion(isOpen, originalRect, currRect);
	}

	/**
	 * 调整播放速度
	 */
	public void setPlaybackSpeed(int playID, int speed) {
		getPlayBackBusiness(playID).setSpeed(speed);
	}

	/**
	 * 获取voms回放对应当前窗口的时间
	 *
	 * @return
	 */
	public long getOSDTimeOpt(int playID) {
		return getPlayBackBusiness(playID).getPlayedTime();
	}

	/**
	 * 获取直播业务
	 *
	 * @param playID
	 * @return
	 */
	private LiveBusiness getLiveBusiness(int playID) {
		// Play slots are 1-based. Slots up to playID are created as needed, so playID 3 on an
		// empty list also makes slots 1 and 2.
		while (liveBusinessList.size() < playID) {
			LiveBusiness business = new LiveBusiness();
			liveBusinessList.add(business);
		}
		// playID 0 or below skips creation and then throws on get(-1) or a lower index.
		return liveBusinessList.get(playID - 1);
	}

	/**
	 * 获取回放业务
	 *
	 * @param playID
	 * @return
	 */
	private PlaybackBusiness getPlayBackBusiness(int playID) {
		// Same slot rules as getLiveBusiness but a separate list, so live slot 1 and playback slot
		// 1 are different objects.
		while (playBackBusinessList.size() < playID) {
			PlaybackBusiness business = new PlaybackBusiness();
			playBackBusinessList.add(business);
		}
		return playBackBusinessList.get(playID - 1);
	}


	/********************************************************************************************************************
	 * 本地文件播放接口
	 *******************************************************************************************************************/

	/**
	 * 播放本地文件
	 */
	public void playLocalVideo(String fileUrl, SurfaceView surfaceView, OnVMSNetSDKBusiness listener) {
		// All local-file calls go to the single localPlayback instance, so they take no playID and
		// share one player.
		localPlayback.playVideo(fileUrl, surfaceView, listener);

	}

	/**
	 * 停止播放本地视屏
	 */
	public void stopLocalVideo() {
		localPlayback.stopVideo();
	}

	/**
	 * 本地视屏暂停
	 */
	public boolean pauseLocalVideo() {
		return localPlayback.pause();
	}

	/**
	 * 恢复播放本地视屏
	 *
	 * @return
	 */
	public boolean resumeLocalVideo() {
		return localPlayback.resume();
	}

	/**
	 * 获取总时间
	 *
	 * @return
	 */
	public long getLocalTotalTime() {
		return localPlayback.getTotalTime();
	}

	public long getLocalPlayedTime() {
		return localPlayback.getPlayedTime();
	}

	/**
	 * 当前视屏声音开启
	 *
	 * @return
	 */
	public boolean setLocalAudio(boolean isOpen) {
		return localPlayback.setSoundEnabled(isOpen);
	}

	/**
	 * 控制本地播放到的具体时间
	 *
	 * @param time
	 * @return
	 */
	public boolean setLocalCurrentFrame(double time) {
		return localPlayback.setPlayTime(time);
	}

	/**
	 * 本地视屏抓图
	 *
	 * @param dirName  文件夹路径
	 * @param fileName 文件名称
	 * @return
	 */
	public int localCapture(String dirName, String fileName) {
		return localPlayback.capture(dirName, fileName);
	}

	/**
	 * 设置视频播放的窗口
	 */
	public void setLocalVideoHolder(SurfaceHolder surfaceHolder) {
		localPlayback.setVideoWindow(surfaceHolder);
	}
}
