/*
 * Runs camera playback against the platform in two parts. getCameraInfo fetches the camera's
 * details, then getDeviceInfo fetches the device login; both are stored in fields. queryRecordInfo
 * builds an XML query for recorded segments, in one of two formats by the camera's cascade flag,
 * and posts it by one of two routes by version. getAuthorityToken fills playParams, gets a session
 * token, builds the RTSP playback URL from the stored camera and token, and starts the shared
 * PlaybackController. getCameraInfo must succeed first: the URL and credentials come from the
 * fields it fills. The remaining public methods forward to the same controller.
 */
package com.hikvision.sdk.net.business;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.hik.mcrsdk.rtsp.PlaybackInfo;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.consts.HttpConstants.HttpParams;
import com.hikvision.sdk.consts.HttpConstants.HttpPattern;
import com.hikvision.sdk.manager.LoginManager;
import com.hikvision.sdk.net.http.HttpClientManager;
import com.hikvision.sdk.net.http.HttpResponseHandler;
import com.hikvision.sdk.net.bean.AuthTokenParser;
import com.hikvision.sdk.net.bean.CameraInfo;
import com.hikvision.sdk.net.bean.CameraInfoBody;
import com.hikvision.sdk.net.bean.CustomRect;
import com.hikvision.sdk.net.bean.DeviceInfo;
import com.hikvision.sdk.net.bean.DeviceInfoBody;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.bean.MAGServer;
import com.hikvision.sdk.net.bean.MagMessageNcgItem;
import com.hikvision.sdk.net.bean.MagMessageNcgParams;
import com.hikvision.sdk.net.bean.Message;
import com.hikvision.sdk.net.bean.PlayBackParams;
import com.hikvision.sdk.net.bean.RecordBody;
import com.hikvision.sdk.net.bean.RecordInfo;
import com.hikvision.sdk.net.bean.RecordSegment;
import com.hikvision.sdk.net.live.PlaybackController;
import com.hikvision.sdk.utils.CNetSDKLog;
import com.hikvision.sdk.utils.SDKUtil;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;

/**
 * 回放业务类<br>
 */
@SuppressLint("DefaultLocale")
public class PlaybackBusiness extends BaseBusiness {

	/**
	 * Set only by a successful getCameraInfo. The getDeviceInfo callbacks and getAuthorityToken's
	 * URL building read this field, not a parameter, so it must be filled before playback starts.
	 */
	private CameraInfo cameraInfo;

	/** 回放url查询时的鉴权串 */
	private String authToken = "";

	/**
	 * Never null. Holds "" whenever the device lookup fails or returns nothing usable.
	 * getAuthorityToken copies it into playParams.
	 */
	private String userName = "";
	private String password = "";
	/**
	 * One controller per business object. Every start, stop, pause, record and audio call goes
	 * through it, so its play state carries over between playbacks.
	 */
	private PlaybackController controller = new PlaybackController();

	/** 播放参数 */
	public PlayBackParams playParams = new PlayBackParams();

	/**
	 * 获取监控点详情信息<br>
	 * 
	 * @param cameraId
	 *            监控点ID
	 * @param sysCode
	 *            监控点所在区域编码
	 */
	public void getCameraInfo(String cameraId, String sysCode,
			final OnVMSNetSDKBusiness business) {
		// Without the inherited login address and session id no request is sent, and the caller
		// gets onFailure at once.
		if (isLoginInfoEmpty()) {
			CNetSDKLog.error("Playback::getCameraInfo()-->"
					+ "请求mLoginAddress或mSessionId为空");
			business.onFailure();
			return;
		}
		try {
			String url = String.format(HttpPattern.GET_CAMERA_INFO,
					loginAddress);
			String params = String.format(
					HttpParams.GET_CAMERA_INFO_PARAMS, sessionId, cameraId,
					sysCode);
			CNetSDKLog.info("Playback::getCameraInfo()-->" + "url:" + url);

			HttpClientManager.getInstance().get(url + "?" + params,
					new HttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							CameraInfoBody cameraInfoBody = SDKUtil.parseXML(
									responseBody, CameraInfoBody.class);

							if (cameraInfoBody == null
									|| cameraInfoBody.getStatus() != 200
									|| cameraInfoBody.getParams() == null) {
								CNetSDKLog
										.error("Playback::getCameraInfo()-->"
												+ "http返回为空或状态码非200");
								business.onFailure();
								return;
							}

							// Kept in the field so getDeviceInfo and the later URL building can
							// use it. The caller's success callback only comes from getDeviceInfo.
							cameraInfo = cameraInfoBody.getParams();

							// 获取监控点信息成功后，再获取登录设备的用户名与密码，之后才回调成功
							getDeviceInfo(cameraInfo.getDeviceID(), business);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseBody, Throwable error) {
							// A network failure here ends the chain with failure. This is unlike
							// getDeviceInfo, whose failures still report success.
							business.onFailure();
							CNetSDKLog.error("Playback::getCameraInfo()-->"
									+ "网络连接失败:[status:" + statusCode
									+ " msg:" + responseBody + "]");
						}
					});
		} catch (Exception e) {
			CNetSDKLog.error("Playback::getCameraInfo()-->" + "http请求异常:["
					+ e.getMessage() + "]");
			business.onFailure();
		}
	}

	/**
	 * 获取回放登录所需要的用户名与密码<br>
	 * 
	 * @param deviceId
	 *            设备ID
	 */
	private void getDeviceInfo(String deviceId, final OnVMSNetSDKBusiness business) {
		// Device lookup failures never reach the caller. They only clear the credentials, and
		// playback then goes ahead without them. Every path then reports the camera info.
		if (isLoginInfoEmpty()) {
			CNetSDKLog.error("Playback::getDeviceInfo()-->"
					+ "请求mLoginAddress或mSessionId为空");
			userName = "";
			password = "";
			business.onSuccess(cameraInfo);
			return;
		}
		// An empty device id skips the request and still reports the camera as found, with cleared
		// credentials.
		if (SDKUtil.isEmpty(deviceId)) {
			userName = "";
			password = "";
			business.onSuccess(cameraInfo);
			return;
		}
		try {
			String url = String.format(HttpPattern.GET_DEVICE_INFO,
					loginAddress);
			String params = String
					.format(HttpParams.GET_DEVICE_INFO_PARAMS, sessionId, deviceId);
			CNetSDKLog.info("Playback::getDeviceInfo()-->" + "url:" + url);

			HttpClientManager.getInstance().get(url + "?" + params,
					new HttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							DeviceInfoBody body = SDKUtil.parseXML(
									responseBody, DeviceInfoBody.class);
							if (body == null || body.getParams() == null
									|| body.getStatus() != 200) {
								CNetSDKLog
										.error("Playback::getDeviceInfo()-->"
												+ "http返回为空或状态码非200");
								userName = "";
								password = "";
								business.onSuccess(cameraInfo);
								return;
							}
							DeviceInfo deviceInfo = body.getParams();
							String deviceUserName = deviceInfo.getUserName();
							// The text "NULLnull" counts as no value, the same as empty. A user
							// name of "NULLnull" is stored as "".
							if (SDKUtil.isEmpty(deviceUserName)
									|| deviceUserName.equals("NULLnull")) {
								userName = "";
							} else {
								userName = deviceUserName;
							}
							String devicePassword = deviceInfo.getPassword();
							if (SDKUtil.isEmpty(devicePassword)
									|| devicePassword.equals("NULLnull")) {
								password = "";
							} else {
								password = devicePassword;
							}
							business.onSuccess(cameraInfo);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseBody, Throwable error) {
							// Even a failed request ends in onSuccess with the camera info, so the
							// caller cannot tell that the credentials are missing.
							userName = "";
							password = "";
							business.onSuccess(cameraInfo);
							CNetSDKLog.error("Playback::getDeviceInfo()-->"
									+ "网络连接失败:[status:" + statusCode
									+ " msg:" + responseBody + "]");
						}
					});
		} catch (Exception e) {
			CNetSDKLog.error("Playback::getDeviceInfo()-->" + "http请求异常:["
					+ e.getMessage() + "]");
			userName = "";
			password = "";
			business.onSuccess(cameraInfo);
		}
	}

	/**
	 * 获取监控点下的录像分段信息<br>
	 * 
	 * @param version
	 *            版本号
	 * @param cameraInfo
	 *            监控点详情
	 * @param startTime
	 *            查询起始时间点
	 * @param endTime
	 *            查询结束时间点
	 * @param storageType
	 *            存储类型
	 * @param guid
	 *            查询用的GUID
	 */
	public void queryRecordInfo(double version, CameraInfo cameraInfo,
			Calendar startTime, Calendar endTime, int storageType, String guid,
			final OnVMSNetSDKBusiness business) {

		// The cameraInfo checked here is the parameter, which hides the field. This query does not
		// depend on getCameraInfo having run.
		LoginData loginData = LoginManager.getInstance().getLoginData();
		if (loginData == null) {
			CNetSDKLog.error("Playback::queryRecordInfo()-->" + "登录信息为空");
			business.onFailure();
			return;
		}
		if (cameraInfo == null) {
			CNetSDKLog.error("Playback::queryRecordInfo()-->" + "监控点详情为空");
			business.onFailure();
			return;
		}
		final MAGServer magServer = loginData.getMAGServer();
		if (magServer == null) {
			CNetSDKLog.error("Playback::queryRecordInfo() -->"
					+ "MAG信息为空");
			business.onFailure();
			return;
		}

		final StringBuilder params = new StringBuilder();
		// Flag 0 builds the multimedia form, keyed by sysCode. Any other flag builds the
		// national-standard form, keyed by gbSysCode.
		if (cameraInfo.getCascadeFlag() == 0) {

			params.append("<QueryCondition>");
			params.append("<cameraindexcode>")
					.append(cameraInfo.getSysCode())
					.append("</cameraindexcode>");
			params.append("<Guid>").append(guid).append("</Guid>");
			// The storage type is sent one lower. For example, storageType 1 is sent as 0 and 4 as
			// 3.
			params.append("<StorageType>").append(storageType - 1)
					.append("</StorageType>");

			// For storage type 4 the times are sent as whole epoch seconds: 1 700 000 000 500 ms
			// gives 1700000000. Other types use the formatted calendar text.
			if (storageType == 4) {
				TimeZone tz = TimeZone.getTimeZone("Atlantic/Azores");
				// setTimeZone changes the Calendar object passed in by the caller.
				startTime.setTimeZone(tz);
				params.append("<BeginTime>")
						.append(startTime.getTimeInMillis() / 1000L)
						.append("</BeginTime>");
				params.append("<EndTime>")
						.append(endTime.getTimeInMillis() / 1000L)
						.append("</EndTime>");
			} else {
				params.append("<BeginTime>")
						.append(SDKUtil.convertTimeCalendar(startTime))
						.append("</BeginTime>");
				params.append("<EndTime>")
						.append(SDKUtil.convertTimeCalendar(endTime))
						.append("</EndTime>");
			}

			// The record types are fixed, so the query always lists four RecType elements: 1, 2, 4
			// and 16.
			int[] recTypes = { 1, 2, 4, 16 };
			if (recTypes != null && recTypes.length > 0) {
				params.append("<RecTypes>");
				for (int recType : recTypes) {
					params.append("<RecType>").append(recType)
							.append("</RecType>");
				}
				params.append("</RecTypes>");
			}

			params.append("</QueryCondition>");
		} else {
			// The national-standard form keeps the storage type as the record position, except
			// that 4 becomes 6.
			int recordPos = storageType;
			if (storageType == 4) {
				recordPos = 6;
			}
			params.append("<QueryCondition>");
			params.append("<CameraIndexcode>")
					.append(cameraInfo.getGbSysCode())
					.append("</CameraIndexcode>");
			params.append("<BeginTime>")
					.append(SDKUtil.convertTimeTZ(startTime))
					.append("</BeginTime>");
			params.append("<EndTime>")
					.append(SDKUtil.convertTimeTZ(endTime))
					.append("</EndTime>");
			params.append("<RecordPos>").append(recordPos)
					.append("</RecordPos>");
			// The record type, fixed at 23, is sent together with a requested index range of 1 to
			// 10.
			params.append("<RecordType>23</RecordType>");
			params.append("<FromIndex>1</FromIndex>");
			params.append("<ToIndex>10</ToIndex>");
			params.append("</QueryCondition>");
		}

		HttpResponseHandler handler = new HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				// The raw body is cut down to the Params element before parsing. Neither form is
				// parsed from the full response.
				int begin = responseBody.indexOf("<Params>");
				int end = responseBody.indexOf("</Params>");
				// A missing tag gives -1 and fails here, and so does "<Params>" at index 0. The
				// parser receives the whole element, so "x<Params>a</Params>" gives "<Params>a</Params>".
				if (begin <= 0 || begin >= end) {
					business.onFailure();
					return;
				}
				String params = responseBody.substring(begin, end + "</Params>".length());
				if (cameraInfo.getCascadeFlag() == 0) { // 多媒体
					RecordBody body = SDKUtil.parseXML(params,
							RecordBody.class);
					if (body == null) {
						business.onFailure();
						return;
					}
					// An answer flagged as incomplete is reported as a failure, even if it carries
					// data.
					if (body.getBComplete() == 0) {
						business.onFailure();
						return;
					}
					// A complete answer without a query result is reported as failure.
					if (body.getQueryResult() != null) {
						business.onSuccess(body.getQueryResult());
					} else {
						business.onFailure();
					}
				} else { // 国标

					MagMessageNcgParams body = SDKUtil.parseXML(params,
							MagMessageNcgParams.class);
					if (body == null) {
						business.onFailure();
						return;
					}
					if (body.getBComplete() == 0) {
						business.onFailure();
						return;
					}
					List<Message> msgs = body.getMessages();
					// A parsed answer without messages means no recordings were found, and it is
					// reported as a failure.
					if (msgs == null || msgs.size() == 0) {
						// 没有查到录像
						business.onFailure();
						return;
					}
					// 转换为录像分段信息
					RecordInfo recordInfo = new RecordInfo();
					LinkedList<RecordSegment> segmentList = new LinkedList<RecordSegment>();
					// Each message gives one segment, in message order. Every message must have
					// the pack, file, info list and item present.
					for (Message msg : msgs) {
						MagMessageNcgItem item = msg.getPack().getFile()
								.getFileInfolist().getItem();

						RecordSegment segment = new RecordSegment();
						segment.setBeginTime(item.getBeginTime());
						segment.setEndTime(item.getEndTime());
						segment.setRecordType(item.getRecordType());

						segmentList.add(segment);
					}
					recordInfo.setSegmentList(segmentList);
					business.onSuccess(recordInfo);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				business.onFailure();
				CNetSDKLog.error("Playback::queryRecordInfo()-->"
						+ "网络连接失败:[status:" + statusCode + " msg:" + responseBody
						+ "]");
			}
		};

		// Flag 1 uses message class 10. Every other flag uses 13. The class travels with the XML
		// on both routes.
		int msgClass;
		if (1 == cameraInfo.getCascadeFlag()) {
			msgClass = 10;
		} else {
			msgClass = 13;
		}

		// Below 2.6 the raw XML is posted straight to the MAG HTTP port. From 2.6 on it goes
		// through the login address, encoded together with the message class.
		if (version < 2.6) {
			String url;
			if (cameraInfo.getCascadeFlag() == 0) {
				url = String.format(HttpPattern.QUERY_VRM_RECORDS,
						magServer.getMAGAddr(), magServer.getMAGHttpSerPort());
			} else {
				url = String.format(HttpPattern.QUERY_NCG_RECORDS,
						magServer.getMAGAddr(), magServer.getMAGHttpSerPort());
			}
			CNetSDKLog.info("Playback::queryRecordInfo()-->" + "url" + url + "?"
					+ params.toString());
			try {
				// The old route sends the XML body directly to the MAG HTTP port, with the message
				// class passed alongside.
				HttpClientManager.getInstance().postXml(
						VMSNetSDK.getApplication().getApplicationContext(),
						url, msgClass, params.toString(), handler);
			} catch (Exception e) {
				CNetSDKLog.error("Playback::queryRecordInfo()-->"
						+ "http请求异常:[" + e.getMessage() + "]");
				business.onFailure();
			}
		} else {
			String url;
			if (cameraInfo.getCascadeFlag() == 0) {
				url = String.format(HttpPattern.QUERY_VRM_RECORDS_NEW,
						LoginManager.getInstance().getLoginAddress());
			} else {
				url = String.format(HttpPattern.QUERY_NCG_RECORDS_NEW,
						LoginManager.getInstance().getLoginAddress());
			}

			RequestParams reqParams = new RequestParams();
			// The new route wraps the XML and message class into one encoded "param" field. The
			// "method" field names the VRM or NCG query.
			reqParams.add("param", HttpClientManager.getInstance().encodeParam(
					msgClass, params.toString()));
			reqParams.add("method", cameraInfo.getCascadeFlag() == 0 ? "queryVrmRecording"
					: "queryNcgRecording");
			CNetSDKLog.info("Playback::queryRecordInfo()-->" + "url" + url + "?"
					+ params.toString());
			try {
				HttpClientManager.getInstance().post(url, reqParams, handler);
			} catch (Exception e) {
				CNetSDKLog.error("Playback::queryRecordInfo()-->" + "http请求异常:["
						+ e.getMessage() + "]");
				business.onFailure();
			}
		}
	}

	/**
	 * 构造播放所需要的参数<br>
	 * 
	 * @param surfaceView
	 *            显示控件
	 * @param playbackUrl
	 *            回放url
	 * @param startTime
	 *            回放开始时间
	 * @param endTime
	 *            回放结束时间
	 */
	public void getAuthorityToken(SurfaceView surfaceView,
			final String playbackUrl, final Calendar startTime,
			final Calendar endTime, final OnVMSNetSDKBusiness business) {
		// These fields are filled before any request. Every path below, including token failure,
		// starts playback with this surface and these times.
		playParams.surfaceView = surfaceView;
		playParams.startTime = SDKUtil.calendarToABS(startTime);
		playParams.endTime = SDKUtil.calendarToABS(endTime);

		// The credentials are copied when this is called. getCameraInfo reports success only
		// after getDeviceInfo has set or cleared them.
		playParams.name = userName;
		playParams.password = password;

		// Without a login, playback still starts, with an empty token in the URL.
		if (isLoginInfoEmpty()) {
			CNetSDKLog.error("Playback::getAuthorityToken()-->"
					+ "请求mLoginAddress或mSessionId为空");
			authToken = "";
			playParams.url = getPlayBackUrl(cameraInfo, playbackUrl,
					startTime, endTime);
			startPlayback(business);
			return;
		}

		try {
			String url = String.format(HttpPattern.GET_AUTHORITY_TOKEN,
					loginAddress);
			CNetSDKLog.info("Playback::getAuthorityToken()-->" + "url:" + url);
			RequestParams params = new RequestParams();
			params.put("sessionID", sessionId);
			params.put("mimeType", "json");
			HttpClientManager.getInstance().post(url, params,
					new HttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							AuthTokenParser parser = new Gson().fromJson(
									responseBody, AuthTokenParser.class);
							if (parser == null
									|| parser.getParams() == null
									|| parser.getStatus() != 200) {
								CNetSDKLog
										.error("Playback::getAuthorityToken()-->"
												+ "http返回为空或状态码非200");
								authToken = "";
							} else {
								String token = parser.getParams()
										.getToken();
								// An empty or missing token is stored as "", so the URL gets
								// "token=" with nothing after it.
								if (token == null || token.length() <= 0) {
									authToken = "";
								} else {
									authToken = token;
								}
							}

							playParams.url = getPlayBackUrl(cameraInfo,
									playbackUrl, startTime, endTime);
							startPlayback(business);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseBody, Throwable error) {
							// A failed token request still builds the URL and starts playback. The
							// only difference is the empty token.
							authToken = "";
							playParams.url = getPlayBackUrl(cameraInfo,
									playbackUrl, startTime, endTime);
							startPlayback(business);
							CNetSDKLog.error("Playback::getAuthorityToken()-->"
									+ "网络连接失败:[status:" + statusCode
									+ " msg:" + responseBody + "]");
						}
					});
		} catch (Exception e) {
			// A request that cannot be sent at all falls back the same way as a network failure.
			e.printStackTrace();
			CNetSDKLog.error("Playback::getAuthorityToken()-->"
					+ "http请求异常:[" + e.getMessage() + "]");
			authToken = "";
			playParams.url = getPlayBackUrl(cameraInfo, playbackUrl, startTime,
					endTime);
			startPlayback(business);
		}
	}

	/**
	 * 开启回放<br>
	 */
	private void startPlayback(OnVMSNetSDKBusiness business) {

		// 播放状态 2：已开启，先停止
		if (controller.getPlayState() == 2) { 
			// If playback is running (state 2), it is stopped first so that a new start can go
			// ahead.
			controller.stopPlayBack();
		}
		// 只能从初始化状态（0）开启回放
		if (controller.getPlayState() == 0) {
			// Only state 0 may start. Any other state, including one left after the stop above, is
			// reported as failure without starting.
			controller.startPlayBack(playParams, business);
		} else {
			business.onFailure();
			CNetSDKLog.error("Playback::startRealPlayBack()-->"
					+ "非初始化状态无法开启播放库");
		}
	}

	/**
	 * 生成播放Url<br>
	 * 
	 * @param cameraInfo
	 *            监控点详情
	 * @param playbackUrl
	 *            回放Url
	 * @param startTime
	 *            回放开始时间
	 * @param endTime
	 *            回放结束时间
	 */
	private String getPlayBackUrl(CameraInfo cameraInfo,
			final String playbackUrl, final Calendar startTime,
			final Calendar endTime) {
		String url;
		// Missing camera, login or MAG data gives "" and logs an error. Only an empty result from
		// the RTSP client gives null.
		if (cameraInfo == null) {
			CNetSDKLog.error("Playback::getPlayBackUrl()-->" + "监控点详情为空");
			return "";
		}

		LoginData loginData = LoginManager.getInstance().getLoginData();
		if (loginData == null) {
			CNetSDKLog.error("Playback::getPlayBackUrl()-->" + "登录信息为空");
			return "";
		}
		MAGServer magServer = loginData.getMAGServer();
		if (magServer == null) {
			CNetSDKLog.error("Playback::getPlayBackUrl() -->"
					+ "MAG信息为空");
			return "";
		}
		if (cameraInfo.getCascadeFlag() == 0) {
			// The multimedia form needs the URL supplied by the caller. The national-standard form
			// builds its own from gbSysCode.
			if (playbackUrl == null || playbackUrl.length() <= 0) {
				CNetSDKLog.error("Playback::getPlayBackUrl()-->"
						+ "url为空");
				return "";
			}

			PlaybackInfo playbackInfo = new PlaybackInfo();
			playbackInfo.setMagIp(magServer.getMAGAddr());
			playbackInfo.setMagPort(magServer.getMAGStreamSerPort());
			playbackInfo.setPlaybackUrl(playbackUrl);
			// The RTSP client builds the base address from the MAG stream port and the supplied
			// URL. The time range and token are added below.
			String baseUrl = RtspClient.getInstance().generatePlaybackUrl(playbackInfo);
			if (TextUtils.isEmpty(baseUrl)) {
				return null;
			}
			url = baseUrl.contains("?") ? "%s&begin=%s&end=%s" : "%s?begin=%s&end=%s";

			url += "&token=" + (SDKUtil.isEmpty(authToken) ? "" : authToken);
			url = String.format(url, baseUrl,
					SDKUtil.convertTimeTZ(startTime),
					SDKUtil.convertTimeTZ(endTime));

		} else {
			url = "rtsp://%s:%s/ncg_playback://%s:%s:%s:1?token="
					+ (SDKUtil.isEmpty(authToken) ? "" : authToken)
					+ "&recordPos=0&recordType=23";
			url = String.format(url, magServer.getMAGAddr(),
					magServer.getMAGStreamSerPort() + "",
					cameraInfo.getGbSysCode(),
					SDKUtil.convertTimeTZ(startTime),
					SDKUtil.convertTimeTZ(endTime));
		}
		return url;
	}

	/**
	 * 暂停回放<br>
	 */
	public boolean pausePlayBack() {
		// This and the following methods only forward to the shared controller and return its
		// result. They act on whatever playback startPlayback last began.
		return controller.pausePlayBack();
	}

	/**
	 * 恢复回放<br>
	 */
	public boolean resumePlayBack() {
		return controller.resumePlayBack();
	}

	/**
	 * 设置显示窗口
	 * 
	 * @param holder
	 *            显示控件持有者
	 */
	public boolean attachSurface(SurfaceHolder holder) {
		// Attaches a new display holder to the running playback, for example after the surface is
		// recreated.
		return controller.setVideoWindow(holder);
	}

	/**
	 * 停止回放
	 */
	public boolean stopPlayBack() {
		return controller.stopPlayBack();
	}

	/**
	 * 客户端抓图<br>
	 */
	public int capture(String dirName, String fileName) {
		return controller.capture(dirName, fileName);
	}

	/**
	 * 开始录像
	 *
	 * @param dirName
	 * 			目标存储目录
	 * @param fileName
	 * 			录像文件名
	 */
	public int startRecord(String dirName, String fileName) {
		// Recording and capture write through the controller, using the directory and file name
		// given by the caller.
		return controller.startRecord(dirName, fileName);
	}

	/**
	 * 停止录像<br>
	 */
	public void stopRecord() {
		controller.stopRecord();
	}

	/**
	 * 开启声音<br>
	 */
	public boolean startAudio() {
		return controller.startAudio();
	}

	/**
	 * 关闭声音
	 */
	public boolean stopAudio() {
		return controller.stopAudio();
	}

	/**
	 * 数字放大
	 */
	public boolean setDisplayRegion(boolean isOpen,
			CustomRect originalRect, CustomRect currRect) {
		return controller.setDisplayRegion(isOpen, originalRect, currRect);
	}

	/**
	 * @return 当前已播放的时间
	 */
	public long getPlayedTime() {
		// Reads the playback time as reported by the controller.
		return controller.getPlaybackTime();
	}

	/**
	 * 设置播放速度
	 * 
	 * @param speed
	 *            播放速度
	 */
	public void setSpeed(int speed) {
		// The speed value is passed to the controller unchanged, and no result is returned to the
		// caller.
		controller.setPlaybackSpeed(speed);
	}
}
