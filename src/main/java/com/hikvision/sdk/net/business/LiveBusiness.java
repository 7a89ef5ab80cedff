/*
 * Each instance runs one play slot through chained asynchronous HTTP calls. startLive fetches
 * camera details into cameraInfo, then device credentials, then a token, and builds the RTSP URL
 * from the MAG server in LoginManager's login data before starting LivePlayer. A failed camera
 * lookup or a missing MAG server reports onFailure, while failed credential or token steps only
 * continue with empty values. PTZ commands and openTalk need the cameraInfo of an earlier
 * startLive. openTalkByIp needs only a device lookup, which overwrites the userName and password
 * shared with live play.
 */
package com.hikvision.sdk.net.business;

import android.app.Activity;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.hik.mcrsdk.talk.TalkClientSDK;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.consts.HttpConstants.HttpParams;
import com.hikvision.sdk.consts.HttpConstants.HttpPattern;
import com.hikvision.sdk.consts.SDKConstant;
import com.hikvision.sdk.manager.LoginManager;
import com.hikvision.sdk.net.bean.AuthTokenParser;
import com.hikvision.sdk.net.bean.CameraInfo;
import com.hikvision.sdk.net.bean.CameraInfoBody;
import com.hikvision.sdk.net.bean.CustomRect;
import com.hikvision.sdk.net.bean.DeviceInfo;
import com.hikvision.sdk.net.bean.DeviceInfoBody;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.bean.MAGServer;
import com.hikvision.sdk.net.http.HttpClientManager;
import com.hikvision.sdk.net.http.HttpResponseHandler;
import com.hikvision.sdk.net.live.LivePlayer;
import com.hikvision.sdk.utils.CNetSDKLog;
import com.hikvision.sdk.utils.SDKUtil;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 直播业务类: camera details -> device credentials -> token -> RTSP URL from the MAG server, then LivePlayer.
 * PTZ commands and voice talk act on the camera this slot plays.
 */
public class LiveBusiness extends BaseBusiness {

	/** 当前播放的监控点详情, set by startLive */
	private CameraInfo cameraInfo;

	/** 监控点所在设备, set when its details arrive */
	private DeviceInfo deviceInfo;

	/** 设备登录用户名与密码, "" when the platform gives none */
	private String userName = "";
	/**
	 * Both are reset to "" at the start of every device lookup, so values from an earlier device
	 * are never reused.
	 */
	private String password = "";

	/**
	 * One player per instance, reused by every startLive.
	 */
	private LivePlayer livePlayer = new LivePlayer();

	/** 对讲句柄, -1 when no talk is open */
	private int talkHandle = -1;

	/**
	 * 开始直播
	 *
	 * @param cameraId 监控点ID, may be empty
	 * @param sysCode  监控点编码
	 */
	public void startLive(String cameraId, String sysCode, final SurfaceView surfaceView, final int streamType,
			final OnVMSNetSDKBusiness business) {
		// isLoginInfoEmpty also copies the current address and session id into the fields the
		// later requests use.
		if (isLoginInfoEmpty()) {
			CNetSDKLog.error("Live::startLive()-->请求mLoginAddress或mSessionId为空");
			business.onFailure();
			return;
		}
		try {
			String url = String.format(HttpPattern.GET_CAMERA_INFO, loginAddress);
			String params = String.format(HttpParams.GET_CAMERA_INFO_PARAMS, sessionId, cameraId, sysCode);
			// The request is asynchronous and this method returns at once; business is answered
			// only from the callbacks.
			HttpClientManager.getInstance().get(url + "?" + params, new HttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					CameraInfoBody body = SDKUtil.parseXML(responseBody, CameraInfoBody.class);
					// A null parse result, a Status other than 200 and a missing Params all fail
					// the same way.
					if (body == null || body.getStatus() != 200 || body.getParams() == null) {
						CNetSDKLog.error("Live::getCameraInfo()-->http返回为空或状态码非200");
						business.onFailure();
						return;
					}
					// Stored before the device lookup because play builds the URL from it.
					cameraInfo = body.getParams();
					// 设备信息失败时不带用户名密码继续取流
					getDeviceInfo(cameraInfo.getDeviceID(), new OnVMSNetSDKBusiness() {
						@Override
						public void onSuccess(Object object) {
							getAuthTokenAndPlay(surfaceView, streamType, business);
						}

						@Override
						public void onFailure() {
							getAuthTokenAndPlay(surfaceView, streamType, business);
						}
					});
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					CNetSDKLog.error("Live::getCameraInfo()-->网络连接失败:[status:" + statusCode + "]");
					business.onFailure();
				}
			});
		} catch (Exception e) {
			// Covers only exceptions raised while building or sending the request, not those in
			// callbacks that run later.
			CNetSDKLog.error("Live::startLive()-->http请求异常:[" + e.getMessage() + "]");
			business.onFailure();
		}
	}

	/**
	 * 获取设备的用户名与密码; failures clear them
	 */
	private void getDeviceInfo(String deviceId, final OnVMSNetSDKBusiness next) {
		// Cleared before any early return, so a failed lookup leaves no device or credentials
		// behind.
		deviceInfo = null;
		userName = "";
		password = "";
		if (isLoginInfoEmpty() || SDKUtil.isEmpty(deviceId)) {
			next.onFailure();
			return;
		}
		try {
			String url = String.format(HttpPattern.GET_DEVICE_INFO, loginAddress);
			String params = String.format(HttpParams.GET_DEVICE_INFO_PARAMS, sessionId, deviceId);
			HttpClientManager.getInstance().get(url + "?" + params, new HttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					DeviceInfoBody body = SDKUtil.parseXML(responseBody, DeviceInfoBody.class);
					if (body == null || body.getStatus() != 200 || body.getParams() == null) {
						CNetSDKLog.error("Live::getDeviceInfo()-->http返回为空或状态码非200");
						next.onFailure();
						return;
					}
					deviceInfo = body.getParams();
					// A null or empty value from the platform becomes "".
					userName = SDKUtil.isEmpty(deviceInfo.getUserName()) ? "" : deviceInfo.getUserName();
					password = SDKUtil.isEmpty(deviceInfo.getPassword()) ? "" : deviceInfo.getPassword();
					next.onSuccess(deviceInfo);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					CNetSDKLog.error("Live::getDeviceInfo()-->网络连接失败:[status:" + statusCode + "]");
					next.onFailure();
				}
			});
		} catch (Exception e) {
			CNetSDKLog.error("Live::getDeviceInfo()-->http请求异常:[" + e.getMessage() + "]");
			next.onFailure();
		}
	}

	/**
	 * 获取取流token后开启播放; without a token the stream is still asked for
	 */
	private void getAuthTokenAndPlay(final SurfaceView surfaceView, final int streamType,
			final OnVMSNetSDKBusiness business) {
		try {
			String url = String.format(HttpPattern.GET_AUTHORITY_TOKEN, loginAddress);
			RequestParams params = new RequestParams();
			params.put("sessionID", sessionId);
			params.put("mimeType", "json");
			HttpClientManager.getInstance().post(url, params, new HttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					AuthTokenParser parser = null;
					// Parse errors are caught so a malformed body yields an empty token instead of
					// an exception.
					try {
						parser = new Gson().fromJson(responseBody, AuthTokenParser.class);
					} catch (Exception e) {
						CNetSDKLog.error("Live::getAuthToken()-->" + e.getMessage());
					}
					// Stays "" unless the status is 200 and the token is non-empty.
					String token = "";
					if (parser != null && parser.getStatus() == 200 && parser.getParams() != null
							&& !SDKUtil.isEmpty(parser.getParams().getToken())) {
						token = parser.getParams().getToken();
					}
					play(surfaceView, streamType, token, business);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					play(surfaceView, streamType, "", business);
				}
			});
		} catch (Exception e) {
			CNetSDKLog.error("Live::getAuthToken()-->http请求异常:[" + e.getMessage() + "]");
			play(surfaceView, streamType, "", business);
		}
	}

	private void play(SurfaceView surfaceView, int streamType, String token, OnVMSNetSDKBusiness business) {
		// Null when no login data has been stored.
		MAGServer magServer = getMAGServer();
		if (magServer == null) {
			CNetSDKLog.error("Live::play()-->MAG信息为空");
			business.onFailure();
			return;
		}
		// 级联监控点用国标编码取流
		String code = cameraInfo.getCascadeFlag() == 0 ? cameraInfo.getSysCode() : cameraInfo.getGbSysCode();
		String url = String.format("rtsp://%s:%d/realplay://%s:%d:TCP?token=%s", magServer.getMAGAddr(),
				magServer.getMAGStreamSerPort(), code, streamType, token);
		// Credentials from the last device lookup, "" when it failed.
		livePlayer.setRtspInfo(url, userName, password);
		livePlayer.startLive(surfaceView, business);
	}

	private MAGServer getMAGServer() {
		LoginData loginData = LoginManager.getInstance().getLoginData();
		return loginData == null ? null : loginData.getMAGServer();
	}

	/**
	 * 停止直播
	 */
	public boolean stopLive() {
		return livePlayer.stopLive();
	}

	/**
	 * 抓图, 1007 on success
	 */
	public int capture(String dirName, String fileName) {
		return livePlayer.capture(dirName, fileName);
	}

	/**
	 * 开始录像, 1009 on success
	 */
	public int startRecord(String dirName, String fileName) {
		return livePlayer.startRecord(dirName, fileName);
	}

	/**
	 * 停止录像
	 */
	public void stopRecord() {
		livePlayer.stopRecord();
	}

	/**
	 * 开启声音
	 */
	public boolean startAudio() {
		return livePlayer.startAudio();
	}

	/**
	 * 关闭声音
	 */
	public boolean stopAudio() {
		return livePlayer.stopAudio();
	}

	/**
	 * 电子放大
	 */
	public boolean setDisplayRegion(boolean isOpen, CustomRect originalRect, CustomRect currRect) {
		return livePlayer.setDisplayRegion(isOpen, originalRect, currRect);
	}

	/**
	 * 云台控制 (START/STOP with a command)
	 */
	public void ptzControl(String action, int command, OnVMSNetSDKBusiness business) {
		// Builds the inner XML that sendPtz wraps; for example, START with command 21 gives
		// <Action>START</Action><Command>21</Command>.
		sendPtz("<Action>" + action + "</Action><Command>" + command + "</Command>", business);
	}

	/**
	 * 云台控制, with the speed
	 */
	public void ptzControlWithSpeed(String action, int command, int speed, OnVMSNetSDKBusiness business) {
		sendPtz("<Action>" + action + "</Action><Command>" + command + "</Command><Speed>" + speed + "</Speed>", business);
	}

	/**
	 * 云台三维放大: the point and the size of the dragged box
	 */
	public void ptzThirdEnlargeControl(int pointX, int pointY, int dragWidth, int dragHeight, OnVMSNetSDKBusiness business) {
		sendPtz("<PointX>" + pointX + "</PointX><PointY>" + pointY + "</PointY><DragWidth>" + dragWidth
				+ "</DragWidth><DragHeight>" + dragHeight + "</DragHeight>", business);
	}

	/**
	 * Posts a PTZ command for the playing camera, split by platform version like the record query.
	 */
	private void sendPtz(String command, final OnVMSNetSDKBusiness business) {
		MAGServer magServer = getMAGServer();
		// cameraInfo stays null until a camera lookup in startLive has succeeded.
		if (cameraInfo == null || magServer == null) {
			CNetSDKLog.error("Live::sendPtz()-->监控点详情或MAG信息为空");
			business.onFailure();
			return;
		}
		// Cascaded cameras are addressed by GbSysCode and go to the NCG endpoints.
		boolean ncg = cameraInfo.getCascadeFlag() != 0;
		String xml = "<PtzControl><CameraIndexCode>" + (ncg ? cameraInfo.getGbSysCode() : cameraInfo.getSysCode())
				+ "</CameraIndexCode>" + command + "</PtzControl>";
		// Passed as given to postXml or encodeParam, depending on the version branch.
		int msgClass = ncg ? 10 : 13;
		HttpResponseHandler handler = new HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				// Success is judged by a text match on the Status element; any other body,
				// including null, reports failure.
				if (responseBody != null && responseBody.contains("<Status>200</Status>")) {
					business.onSuccess(true);
				} else {
					CNetSDKLog.error("Live::sendPtz()-->平台未接受命令: " + responseBody);
					business.onFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				CNetSDKLog.error("Live::sendPtz()-->网络连接失败:[status:" + statusCode + "]");
				business.onFailure();
			}
		};
		try {
			// VERSION is parsed as a number: "2.5" gives 2.5, below 2.6, so the XML goes straight
			// to the MAG HTTP port; higher versions post an encoded param to the login address. A
			// value that does not parse throws NumberFormatException, which is caught below.
			if (Double.valueOf(SDKConstant.VERSION) < 2.6) {
				String url = String.format(ncg ? HttpPattern.PTZ_NCG_URL : HttpPattern.PTZ_URL, magServer.getMAGAddr(),
						magServer.getMAGHttpSerPort());
				HttpClientManager.getInstance().postXml(VMSNetSDK.getApplication().getApplicationContext(), url,
						msgClass, xml, handler);
			} else {
				String url = String.format(ncg ? HttpPattern.MSP_PTZ_NCG_URL : HttpPattern.MSP_PTZ_URL,
						LoginManager.getInstance().getLoginAddress());
				RequestParams params = new RequestParams();
				params.add("param", HttpClientManager.getInstance().encodeParam(msgClass, xml));
				params.add("method", ncg ? "ncgPtz" : "ptz");
				HttpClientManager.getInstance().post(url, params, handler);
			}
		} catch (Exception e) {
			CNetSDKLog.error("Live::sendPtz()-->http请求异常:[" + e.getMessage() + "]");
			business.onFailure();
		}
	}

	/**
	 * 设备对讲通道数量, 0 before the device is known
	 */
	public int getTalkChannelCount() {
		// Also 0 during and after a failed lookup, because getDeviceInfo clears deviceInfo first.
		return deviceInfo == null ? 0 : deviceInfo.getTalkChannelNum();
	}

	/**
	 * 打开直播中的语音对讲
	 */
	public void openTalk(Activity context, int channelNo, OnVMSNetSDKBusiness business) {
		MAGServer magServer = getMAGServer();
		// A play state of 0 counts as no live stream.
		if (livePlayer.getPlayState() == 0 || magServer == null) {
			CNetSDKLog.error("Live::openTalk()-->没有直播");
			business.onFailure();
			return;
		}
		// Channels are numbered from 1; for example, TalkChannelNum 2 accepts 1 and 2, and 0
		// channels rejects every number.
		if (channelNo < 1 || channelNo > getTalkChannelCount()) {
			CNetSDKLog.error("Live::openTalk()-->对讲通道不存在: " + channelNo);
			business.onFailure();
			return;
		}
		// Addresses the talk by the playing camera's DeviceID and the chosen channel.
		startTalk(String.format("rtsp://%s:%d/talk://%s:%d", magServer.getMAGAddr(), magServer.getMAGStreamSerPort(),
				cameraInfo.getDeviceID(), channelNo), business);
	}

	/**
	 * 不依赖直播的设备对讲: the device's credentials come from the platform
	 */
	public void openTalkByIp(final String localIp, final int devicePort, final String deviceId, final int streamType,
			final OnVMSNetSDKBusiness business) {
		// The lookup sets the userName and password that startTalk passes on; if it fails, no talk
		// starts.
		getDeviceInfo(deviceId, new OnVMSNetSDKBusiness() {
			@Override
			public void onSuccess(Object object) {
				MAGServer magServer = getMAGServer();
				if (magServer == null) {
					business.onFailure();
					return;
				}
				startTalk(String.format("rtsp://%s:%d/devicetalk://%s:%s:%d:%d", magServer.getMAGAddr(),
						magServer.getMAGStreamSerPort(), deviceId, localIp, devicePort, streamType), business);
			}

			@Override
			public void onFailure() {
				CNetSDKLog.error("Live::openTalkByIp()-->设备信息获取失败: " + deviceId);
				business.onFailure();
			}
		});
	}

	private void startTalk(String url, OnVMSNetSDKBusiness business) {
		// Any open talk is stopped first, so at most one handle is held.
		closeTalk();
		talkHandle = TalkClientSDK.getInstance().startTalk(url, userName, password);
		// A negative handle means failure and is stored as is, so a later closeTalk does nothing.
		if (talkHandle < 0) {
			CNetSDKLog.error("Live::startTalk()-->errorCode is T:" + TalkClientSDK.getInstance().getLastError());
			business.onFailure();
			return;
		}
		// The handle is passed as the success object.
		business.onSuccess(talkHandle);
	}

	/**
	 * 对讲音量
	 */
	public void setTalkVolume(int volume) {
		TalkClientSDK.getInstance().setVolume(talkHandle, volume);
	}

	/**
	 * 关闭对讲
	 */
	public void closeTalk() {
		// The guard makes repeated calls a no-op after the first.
		if (talkHandle >= 0) {
			TalkClientSDK.getInstance().stopTalk(talkHandle);
			talkHandle = -1;
		}
	}

	/**
	 * 关闭无直播的对讲, reporting whether a talk was open
	 */
	public void releaseTalk(OnVMSNetSDKBusiness business) {
		// With no open talk this reports failure and closes nothing.
		if (talkHandle < 0) {
			business.onFailure();
			return;
		}
		closeTalk();
		business.onSuccess(true);
	}
}
