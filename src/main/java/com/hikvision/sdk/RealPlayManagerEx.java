/*
 * A lazily created singleton that keeps one LivePlayer per window index in a map. Every public
 * method is synchronized on the instance, so map access is serialized. Starting puts a new player
 * under the index and plays the URL with empty credentials. Stopping removes the entry, and the
 * audio calls look up the player without removing it.
 */
package com.hikvision.sdk;

import android.view.SurfaceView;

import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.net.live.LivePlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * URL方式的实时预览: one LivePlayer per window index, playing the RTSP URL it was given.
 */
public class RealPlayManagerEx {

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile RealPlayManagerEx instance = null;

	private final Map<Integer, LivePlayer> players = new HashMap<>();

	private RealPlayManagerEx() {
	}

	public static RealPlayManagerEx getInstance() {
		if (instance == null) {
			synchronized (RealPlayManagerEx.class) {
				if (instance == null) {
					instance = new RealPlayManagerEx();
				}
			}
		}
		return instance;
	}

	/**
	 * 开始预览
	 */
	public synchronized void startRealPlay(int index, String url, SurfaceView surfaceView, OnVMSNetSDKBusiness listener) {
		LivePlayer player = new LivePlayer();
		players.put(index, player);
		// The URL is played with an empty user name and password.
		player.setRtspInfo(url, "", "");
		player.startLive(surfaceView, listener);
	}

	/**
	 * 停止预览
	 */
	public synchronized boolean stopRealPlay(int index) {
		LivePlayer player = players.remove(index);
		// Returns false both when no player exists for the index and when stopLive fails; the
		// entry is removed either way.
		return player != null && player.stopLive();
	}

	/**
	 * 开启声音
	 */
	public synchronized boolean openAudio(int index) {
		LivePlayer player = players.get(index);
		// False when the index has no player.
		return player != null && player.startAudio();
	}

	/**
	 * 关闭声音
	 */
	public synchronized boolean turnoffAudio(int index) {
		LivePlayer player = players.get(index);
		return player != null && player.stopAudio();
	}
}
