package com.hikvision.sdk.net.business;

import com.hikvision.sdk.consts.SDKConstant;
import com.hikvision.sdk.utils.SDKUtil;

/**
 * Base of the business classes: the login address and session id, re-read from SDKConstant on
 * every check so that instances made before login see the current login.
 */
public abstract class BaseBusiness {
	protected String loginAddress, sessionId;

	/**
	 * Refreshes both fields as a side effect, so subclasses call this before using loginAddress or
	 * sessionId.
	 */
	protected boolean isLoginInfoEmpty() {
		loginAddress = SDKConstant.LOGIN_ADDRESS;
		sessionId = SDKConstant.SESSION_ID;
		return SDKUtil.isEmpty(loginAddress) || SDKUtil.isEmpty(sessionId);
	}
}
