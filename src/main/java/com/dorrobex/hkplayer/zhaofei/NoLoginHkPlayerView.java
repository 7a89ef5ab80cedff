/*
 * Plays live video for one ViewInfo without a login step. The view fills itself with a
 * SurfaceView, then posts a task that asks RealPlayManagerEx to start playback of the info's URL
 * on that surface and reports the outcome to the IControlListener. The info's index names the
 * playback session for the later stop and audio calls. isPlaying starts true, so those calls go to
 * the SDK even before the start result arrives.
 */
package com.dorrobex.hkplayer.zhaofei;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hikvision.sdk.RealPlayManagerEx;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;

@SuppressLint("ClickableViewAccessibility")
public class NoLoginHkPlayerView extends FrameLayout  implements View.OnTouchListener {

	protected SurfaceView surfaceView;
	// 标记是否正在播放
	protected boolean isPlaying = true;
	
	// 监听器
	protected IControlListener listener;
	protected ViewInfo info;
	
	public NoLoginHkPlayerView(Context context, ViewInfo viewInfo, IControlListener listener) {
		super(context);
		info = viewInfo;
		this.listener = listener;
		initVideoView(context);

	}

	/**
	 * 初始化播放器
	 */
	public void initVideoView(Context context) {
		
		surfaceView = new SurfaceView(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		addView(surfaceView, layoutParams);
		// Touches on the player are consumed here, so they do not pass to views behind it.
		setOnTouchListener(this);
		
		// 预览
		surfaceView.post(new Runnable() {

			@Override
			public void run() {

				// Posting defers this until the surface is in the view's message queue. The same
				// index is used later by stop and by the audio calls.
				RealPlayManagerEx.getInstance().startRealPlay(info.getIndex(), info.getPlayUrl(), surfaceView, new OnVMSNetSDKBusiness() {
					
					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						listener.onSuccessUrl(info);
					}
					
					@Override
					public void onStatusCallback(int status) {
						super.onStatusCallback(status);
					}
					
					@Override
					public void onFailure() {
						super.onFailure();
						// Failure is still reported via the listener, but isPlaying stays true, so
						// stopRealPlay will still call the SDK.
						listener.onFailureUrl(info);
					}
				});
			}
		});

	}

	/**
	 * 返回播放器内容
	 * @return
	 */
	public ViewInfo getViewInfo(){
		return info;
	}
	
	/**
	 * 关闭实况
	 * @return boolean
	 */
	public boolean stopRealPlay() {
		// Only the first call reaches the SDK; a second call returns false.
		if(isPlaying){
			RealPlayManagerEx.getInstance().stopRealPlay(info.getIndex());
			isPlaying = false;
			return true;
		}
		return false;
	}
	
	/**
	 * 打开声音
	 * @return boolean
	 */
	public boolean openAudio(){
		// Once stopped, audio calls return false without calling the SDK.
		if(!isPlaying) return false;
		return RealPlayManagerEx.getInstance().openAudio(info.getIndex());
	}
	
	/**
	 * 关闭声音
	 * @return boolean
	 */
	public boolean closeAudio(){
		if(!isPlaying) return false;
		return RealPlayManagerEx.getInstance().turnoffAudio(info.getIndex());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
