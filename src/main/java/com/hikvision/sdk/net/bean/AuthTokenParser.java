package com.hikvision.sdk.net.bean;

/**
 * JSON answer of getAuthToken, read by Gson: {"status":200,"params":{"token":"..."}}.
 */
public class AuthTokenParser {
	/**
	 * Left at 0 and null when the JSON lacks them, which readers treat as a failed request.
	 */
	private int status;
	private Params params;

	public int getStatus() {
		return status;
	}

	public Params getParams() {
		return params;
	}

	public static class Params {
		private String token;

		public String getToken() {
			return token;
		}
	}
}
