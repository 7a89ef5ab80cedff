package com.hikvision.sdk.net.bean;

import android.view.SurfaceView;

import com.hik.mcrsdk.rtsp.ABS_TIME;

/**
 * What a playback is started with: the view, the span, the RTSP url and the device credentials.
 */
public class PlayBackParams {
	/**
	 * Public fields with no checks or defaults; every field is null until assigned.
	 */
	public SurfaceView surfaceView;
	public ABS_TIME startTime, endTime;
	public String url, name, password;
}
