package com.hikvision.sdk.net.business;

import android.support.annotation.Keep;

/**
 * @Description: 接口回调Model
 */
@Keep
public abstract class OnVMSNetSDKBusiness {

	/**
	 * Every callback has an empty default, so callers override only the ones they need.
	 */
	public OnVMSNetSDKBusiness() {

	}

	/**
	 * 成功回调
	 *
	 * @param object 回调数据对象
	 */
	public void onSuccess(Object object) {

	}

	/**
	 * 失败回调
	 */
	public void onFailure() {

	}


	/**
	 * 错误回调
	 *
	 * @param statusString 错误信息
	 * @param code         id
	 */
	public void onError(String statusString, String code) {

	}

	/**
	 * 状态回调
	 */
	public void onStatusCallback(int statusCode) {

	}

}
