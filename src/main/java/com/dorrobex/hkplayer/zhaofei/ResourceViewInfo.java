/*
 * Extends ViewInfo with the fields of a live camera view: the sysCode to play, a title, flags for
 * full screen, controls and the qxd option, an immerse-state flag, and the context of the open
 * call. Each field is a plain get/set pair with no checks. Booleans start false and references
 * null until set.
 */
package com.dorrobex.hkplayer.zhaofei;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * What one live view shows (camera sysCode, title, which controls) and the openLive call it answers.
 */
public class ResourceViewInfo extends ViewInfo {
	private String sysCode;
	/**
	 * Null until set; it keeps the call's context with the rest of the view's state.
	 */
	private UZModuleContext openLiveContext;
	private String title;
	private boolean enableFull;
	private boolean showControl;
	private boolean showQxd;
	private boolean inImmerseState;

	public String getSysCode() {
		return sysCode;
	}

	public void setSysCode(String sysCode) {
		this.sysCode = sysCode;
	}

	public UZModuleContext getOpenLiveContext() {
		return openLiveContext;
	}

	public void setOpenLiveContext(UZModuleContext openLiveContext) {
		this.openLiveContext = openLiveContext;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isEnableFull() {
		return enableFull;
	}

	public void setEnableFull(boolean enableFull) {
		this.enableFull = enableFull;
	}

	public boolean isShowControl() {
		return showControl;
	}

	public void setShowControl(boolean showControl) {
		this.showControl = showControl;
	}

	public boolean isShowQxd() {
		return showQxd;
	}

	public void setShowQxd(boolean showQxd) {
		this.showQxd = showQxd;
	}

	public boolean isInImmerseState() {
		return inImmerseState;
	}

	public void setInImmerseState(boolean inImmerseState) {
		this.inImmerseState = inImmerseState;
	}
}
