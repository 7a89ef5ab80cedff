/*
 * Holds printf-style templates for the mobile HTTP API: paths under HttpPattern take a leading %s
 * base address, and those built on HTTP take host then port, while HttpParams templates build the
 * matching form bodies.
 */
package com.hikvision.sdk.consts;

/**
 * http请求常量
 */
public class HttpConstants {
	private static final String HTTP = "http://";
	public static final String HTTPS = "https://";

	public interface HttpPattern {
		/**
		 * 登录
		 */
		String LOGIN = "%s/msp/mobile/login";
		/**
		 * 注销
		 */
		String LOGOUT = "%s/msp/mobile/logout";
		/**
		 * 根据systemCode获取根节点信息
		 */
		String GET_ROOT_NODE_BY_SYSCODE = "%s/msp/mobile/getRootNodeBySyscode";
		/**
		 * 根据资源父节点获取资源列表
		 */
		String GET_RESOURCE_FROM_REGION = "%s/msp/mobile/getResourceFromRegion";
		/**
		 * 获取NCG设备录像段
		 */
		String QUERY_NCG_RECORDS = HTTP + "%s:%d/mag/queryNcgRecording";
		/**
		 * The _NEW variant takes one %s base under /msp/mobile, while the pattern above adds its
		 * own http scheme and needs host and %d port.
		 */
		String QUERY_NCG_RECORDS_NEW = "%s/msp/mobile/mag/queryNcgRecording";
		/**
		 * 获取VRM设备录像段
		 */
		String QUERY_VRM_RECORDS = HTTP + "%s:%d/mag/queryVrmRecording";
		String QUERY_VRM_RECORDS_NEW = "%s/msp/mobile/mag/queryVrmRecording";

		/**
		 * 云台控制
		 */
		String PTZ_URL = HTTP + "%s:%d/mag/ptz";
		String MSP_PTZ_URL = "%s/msp/mobile/mag/ptz";

		/**
		 * NCG云台控制
		 */
		String PTZ_NCG_URL = HTTP + "%s:%d/mag/ncgPtz";
		String MSP_PTZ_NCG_URL = "%s/msp/mobile/mag/ncgPtz";
		/**
		 * 获取监控点信息
		 */
		String GET_CAMERA_INFO = "%s/msp/mobile/getCameraInfo";
		/**
		 * 获取授权Token
		 */
		String GET_AUTHORITY_TOKEN = "%s/msp/mobile/getAuthToken";

		String GET_DEVICE_INFO = "%s/msp/mobile/getDeviceInfo";
	}

	public interface HttpParams {
		/**
		 * Seven values fill in order: username, password, mac, loginAddr, passwordLevel,
		 * captchaKey, captcha.
		 */
		String LOGIN_PARAMS = "username=%s&password=%s&mac=%s&loginAddr=%s&passwordLevel=%s&captchaKey=%s&captcha=%s";

		String LOGOUT_PARAMS = "sessionID=%s";
		String GET_ROOT_NODE_BY_SYSCODE_PARAMS = "sessionID=%s&curPage=%d&sysType=%d&numPerPage=%d";
		/**
		 * Every placeholder here is %s, so numeric page and type values format without %d's
		 * integer check.
		 */
		String GET_RESOURCE_FROM_REGION_PARAMS = "parentNodeType=%s&sessionID=%s&curPage=%s&sysType=%s&pId=%s&numPerPage=%s";

		/**
		 * 获取设备信息
		 */
		String GET_DEVICE_INFO_PARAMS = "sessionID=%s&deviceID=%s";
		/**
		 * 获取监控点信息
		 */
		String GET_CAMERA_INFO_PARAMS = "sessionID=%s&cameraID=%s&sysCode=%s";

	}
}
