/*
 * Holds one URL player view's index, play URL, placement values and the context of the open call,
 * as plain fields with setters and no checks. Until set, the index is 0, the booleans false and
 * the references null.
 */
package com.dorrobex.hkplayer.zhaofei;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * What one URL player view plays and where it sits, plus the openPlayer call it answers.
 */
public class ViewInfo {
	private int index;
	private String playUrl;
	private String fixedOn;
	private boolean fixed;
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

	public void setFixedOn(String fixedOn) {
		this.fixedOn = fixedOn;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public UZModuleContext getOpenPlayerContext() {
		return openPlayerContext;
	}

	public void setOpenPlayerContext(UZModuleContext openPlayerContext) {
		this.openPlayerContext = openPlayerContext;
	}
}
