/*
 * Callbacks that a player view uses to report back to its host: the back, previous and next
 * buttons, a captured image path, and success or failure of getting a stream and of live view.
 */
package com.dorrobex.hkplayer.zhaofei;

public interface IControlListener {
	/**
	 * 返回按钮事件
	 */
	public void backBtnOnClick(ResourceViewInfo viewInfo);
	
	/**
	 * 上一页点击事件
	 */
	public void preBtnOnClick(ResourceViewInfo viewInfo);
	
	/**
	 * 下一页点击事件
	 */
	public void nextBtnOnClick(ResourceViewInfo viewInfo);
	
	/**
	 * 截图之后的回调
	 * @param imagePath 图片路径
	 */
	public void capturePhoto(String imagePath);
	
	/**
	 * 取流成功回调
	 */
	public void onSuccessUrl(ViewInfo viewInfo);
	
	/**
	 * 取流失败回调
	 */
	public void onFailureUrl(ViewInfo viewInfo);
	
	/**
	 * 实况成功回调
	 */
	public void onSuccessLive(ResourceViewInfo viewInfo);
	
	/**
	 * 实况失败回调
	 */
	public void onFailureLive(ResourceViewInfo viewInfo);
}
