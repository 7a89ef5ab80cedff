package com.hikvision.sdk.manager;

import com.hikvision.sdk.net.bean.LoginData;

/**
 * Holds what the last successful login returned and the address it was made to.
 */
public class LoginManager {
	/**
	 * Made eagerly, so getInstance needs no locking.
	 */
	private static final LoginManager instance = new LoginManager();
	/**
	 * volatile so a login stored on one thread is seen on others; null before any login.
	 */
	private volatile LoginData loginData;
	private volatile String loginAddress;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	public LoginData getLoginData() {
		return loginData;
	}

	public void setLoginData(LoginData loginData) {
		this.loginData = loginData;
	}

	public String getLoginAddress() {
		return loginAddress;
	}

	public void setLoginAddress(String loginAddress) {
		this.loginAddress = loginAddress;
	}
}
