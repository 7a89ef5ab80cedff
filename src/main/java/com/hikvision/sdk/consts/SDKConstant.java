package com.hikvision.sdk.consts;

/**
 * Values shared across the SDK: login writes the address and session id, SDKUtil.analystVersionInfo
 * writes the platform version ("major.minor").
 */
public class SDKConstant {
	/**
	 * VERSION starts as "0" so that it parses as a number before the version is known.
	 */
	public static String LOGIN_ADDRESS = "", SESSION_ID = "", VERSION = "0";
}
