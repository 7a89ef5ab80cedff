package com.dorrobex.hkplayer.zhaofei;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * What one URL player view plays and where it sits, plus the openPlayer call it answers.
 */
public class ViewInfo {
	private int index;
	private String playUrl;
	private String mFixedOn;
	private boolean mFixed;
	private UZModuleContext openPlayerContext;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public void setmFixedOn(String mFixedOn) {
		this.mFixedOn = mFixedOn;
	}

	public void setmFixed(boolean mFixed) {
		this.mFixed = mFixed;
	}

	public UZModuleContext getOpenPlayerContext() {
		return openPlayerContext;
	}

	public void setOpenPlayerContext(UZModuleContext openPlayerContext) {
		this.openPlayerContext = openPlayerContext;
	}
}
