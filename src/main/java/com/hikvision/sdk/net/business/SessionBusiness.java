/*
 * Runs the login and logout exchanges with the server as HTTP GET requests, parses each XML reply
 * and reports the result to an OnVMSNetSDKBusiness listener. A successful login puts the address
 * and session id into the static SDKConstant fields and hands the parsed parameters to
 * LoginManager. Logout reads the address and session id from inherited fields and clears the
 * static pair on success. The single shared instance also carries the captcha and its key between
 * calls: a rejected login that returns a captcha stores them, and the next login sends them in its
 * query.
 */
package com.hikvision.sdk.net.business;

import android.net.Uri;
import android.text.TextUtils;

import com.hikvision.sdk.manager.LoginManager;
import com.hikvision.sdk.consts.HttpConstants.HttpParams;
import com.hikvision.sdk.consts.HttpConstants.HttpPattern;
import com.hikvision.sdk.consts.SDKConstant;
import com.hikvision.sdk.net.http.HttpClientManager;
import com.hikvision.sdk.net.http.HttpResponseHandler;
import com.hikvision.sdk.net.bean.LoginBody;
import com.hikvision.sdk.net.bean.LogoutBody;
import com.hikvision.sdk.utils.CNetSDKLog;
import com.hikvision.sdk.utils.SDKUtil;

import org.apache.http.Header;

public class SessionBusiness extends BaseBusiness {

	/**
	 * volatile keeps the double-checked lock in getInstance correct; without it another thread
	 * could see the reference before construction finishes.
	 */
	private static volatile SessionBusiness instance = null;
	/**
	 * Both start empty and are replaced only after a failed login reply carries a non-empty
	 * captcha; they are sent with every login.
	 */
	private String captcha = "";
	private String captchaKey = "";
	private SessionBusiness() {
	}

	/**
	 * function: 线程安全的单例模式
	 */
	public static SessionBusiness getInstance() {
		if (instance == null) {
			synchronized (SessionBusiness.class) {
				if (instance == null) {
					instance = new SessionBusiness();
				}
			}
		}
		return instance;
	}

	public void login(final String loginAddress, String userName, String userPwd,
			String macAddress, final OnVMSNetSDKBusiness listener){
		// The strength level is computed from the plain user name and password, while only the MD5
		// hash of the password goes into the query.
		String passwordLevel = String.valueOf(PasswordLevelChecker.getInstance().getPasswordLevel(userName, userPwd));
		String passwordMd5 = SDKUtil.md5Crypto(userPwd);
		String loginIp = SDKUtil.getLoginIp(loginAddress);
		String url = String.format(HttpPattern.LOGIN, loginAddress);
		// Only the user name is URL-encoded; String.format consumes arguments in order, so they
		// must stay aligned with the placeholders in LOGIN_PARAMS.
		String param = String.format(HttpParams.LOGIN_PARAMS, Uri.encode(userName),
				passwordMd5, macAddress, loginIp, passwordLevel,captchaKey, captcha);
		try {
			HttpClientManager.getInstance().get(url + "?" + param, new HttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseStr) {
					LoginBody loginBody = SDKUtil.parseXML(responseStr,
							LoginBody.class);
					// A missing body, a status other than 200 or absent params each count as
					// failure, so the listener gets onFailure rather than onSuccess with null.
					if (null == loginBody || loginBody.getStatus() != 200 || loginBody.getParams()==null) {
						// The captcha is kept only when params exist and carry one, so a failure
						// without a captcha leaves the earlier pair in place.
						if (loginBody != null && loginBody.getParams() != null && !TextUtils.isEmpty(loginBody.getParams().getCaptcha())){
							captcha = loginBody.getParams().getCaptcha();
							captchaKey = loginBody.getParams().getCaptchaKey();
						}
						listener.onFailure();
						CNetSDKLog.error("login()-->http返回为空或状态码非200: "
								+ responseStr);
						return;
					}
					CNetSDKLog.error("login()-->"
							+ "登录成功");
					// Static state is updated before the listener is called, so code run from
					// onSuccess already sees the new address and session id.
					SDKConstant.LOGIN_ADDRESS = loginAddress;
					SDKConstant.SESSION_ID = loginBody.getParams()
							.getSessionID();
					LoginManager.getInstance().setLoginData(loginBody.getParams());
					LoginManager.getInstance().setLoginAddress(loginAddress);
					listener.onSuccess(loginBody.getParams());
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseStr, Throwable throwable) {
					listener.onFailure();
					CNetSDKLog.error("login()-->" + "网络连接失败:[status:"
							+ statusCode + " msg:" + responseStr + "]");

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			CNetSDKLog.error("login()-->" + "http请求异常:[" + e.getMessage() + "]");
			listener.onFailure();
		}
	}

	public void logout(final OnVMSNetSDKBusiness listener) {
		// Stops before any request when no login address or session id is held, answering with
		// onFailure.
		if (isLoginInfoEmpty()) {
			CNetSDKLog
					.error("logout()-->请求mLoginAddress或mSessionId为空");
			listener.onFailure();
			return;
		}
		String url = String.format(HttpPattern.LOGOUT, loginAddress);
		String param = String.format(HttpParams.LOGOUT_PARAMS, sessionId);
		try {
			HttpClientManager.getInstance().get(url + "?" + param,
					new HttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseStr) {
							LogoutBody logoutBody = SDKUtil.parseXML(
									responseStr, LogoutBody.class);
							if (null == logoutBody || 200 != logoutBody.getStatus()) {
								CNetSDKLog.error("logout()-->http返回为空或状态码非200");
								listener.onFailure();
								return;
							}
							// Only the static pair is cleared; the data held by LoginManager is
							// not touched here.
							SDKConstant.LOGIN_ADDRESS = "";
							SDKConstant.SESSION_ID = "";
							// Success is reported with Boolean true rather than a parsed object.
							listener.onSuccess(true);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseStr, Throwable throwable) {
							listener.onFailure();
							CNetSDKLog.error("logout()-->" + "网络连接失败:[status:"
									+ statusCode + " msg:" + responseStr + "]");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			CNetSDKLog.error("logout()-->" + "http请求异常:["
					+ e.getMessage() + "]");
			listener.onFailure();
		}

	}

}
