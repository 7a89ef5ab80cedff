/*
 * Starts the Hikvision media, RTSP, talk and VMSNet SDKs when the application is created, giving
 * VMSNetSDK the app instance. It reports that multiple pages are supported.
 */
package com.dorrobex.hkplayer.zhaofei;

import android.app.Activity;
import android.content.Context;

import com.hik.mcrsdk.MCRSDK;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hik.mcrsdk.talk.TalkClientSDK;
import com.hikvision.sdk.VMSNetSDK;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

public class HkPlayerDelegate extends ApplicationDelegate {


	/**
	 * Pause, resume and finish are empty, so the SDKs are neither paused nor released with an
	 * activity.
	 */
	@Override
	public void onActivityPause(Activity activity, AppInfo appInfo) {

	}

	@Override
	public void onActivityResume(Activity activity, AppInfo appInfo) {
		
	}

	@Override
	public void onApplicationCreate(Context context, AppInfo appInfo) {
		MCRSDK.init();

        RtspClient.initLib();

		//打印部分函数的调用逻辑
		MCRSDK.setPrint(1, null);
		
		//语音对讲SDK初始化
		TalkClientSDK.initLib();

		//VMSNetSDK初始化
		VMSNetSDK.init(UZApplication.instance());
		
	}

	@Override
	public void onActivityFinish(Activity activity, AppInfo appInfo) {
		

	}

	/**
	 * 返回是否支持多个page页,true支持,false不支持
	 */
	@Override
	public boolean supportMulti() {
		return true;
	}
	
}
