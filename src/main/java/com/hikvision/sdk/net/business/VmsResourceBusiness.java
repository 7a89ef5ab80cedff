/*
 * Fetches the video-surveillance resource tree from the server and checks what a user may do with
 * a resource node. getRootCtrlCenterInfo asks for the root control-center nodes and
 * getSubResourceList asks for the children of one node. Each builds a GET URL from the login
 * address and session inherited from BaseBusiness, parses the XML reply and reports through the
 * caller's OnVMSNetSDKBusiness callback. The three capability checks read a node's comma-separated
 * userCapability string and look for one exact code. The class is a lazily created singleton.
 */
package com.hikvision.sdk.net.business;

import com.hikvision.sdk.consts.HttpConstants.HttpParams;
import com.hikvision.sdk.consts.HttpConstants.HttpPattern;
import com.hikvision.sdk.net.http.HttpClientManager;
import com.hikvision.sdk.net.http.HttpResponseHandler;
import com.hikvision.sdk.net.bean.ControlUnitBody;
import com.hikvision.sdk.net.bean.SubResourceBody;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.hikvision.sdk.utils.CNetSDKLog;
import com.hikvision.sdk.utils.SDKUtil;

import org.apache.http.Header;

public class VmsResourceBusiness extends BaseBusiness {
	
	/**
	 * volatile makes the double-checked locking in getInstance work, because other threads cannot
	 * see a partly constructed instance.
	 */
	private static volatile VmsResourceBusiness instance = null;

	private VmsResourceBusiness(){
		
	}

	public static VmsResourceBusiness getInstance() {
		if (instance == null) {
			synchronized (VmsResourceBusiness.class) {
				// The second check inside the lock stops two threads that both passed the outer
				// check from each creating an instance.
				if (instance == null) {
					instance = new VmsResourceBusiness();
				}
			}
		}
		return instance;
	}
	/**
	 * 获取视频监控区域信息
	 */
	public void getRootCtrlCenterInfo(int curPage, int sysType, int numPerPage, final OnVMSNetSDKBusiness callback){
		// Login must already have set the address and session; without them the callback fails at
		// once and no request is sent.
		if(isLoginInfoEmpty()){
			CNetSDKLog.error("getRootCtrlCenterInfo()-->请求mLoginAddress或mSessionId为空");
			callback.onFailure();
			return;
		}

		try {
			String url = String.format(HttpPattern.GET_ROOT_NODE_BY_SYSCODE,loginAddress);
			// Argument order (sessionId, curPage, sysType, numPerPage) must match the placeholder
			// order in the params pattern.
			String param = String.format(HttpParams.GET_ROOT_NODE_BY_SYSCODE_PARAMS, sessionId,curPage,sysType,numPerPage);
			// 不记录含sessionID的参数
			CNetSDKLog.info("getRootCtrlCenterInfo()-->url:"+url);
			HttpClientManager.getInstance().get(url+"?"+param, new HttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					
					ControlUnitBody body = SDKUtil.parseXML(content,ControlUnitBody.class);
					// The null check comes first so the status and params reads cannot throw; a
					// parsed body with a non-200 status or no params counts as a failure.
					if(body == null || body.getStatus() != 200 || body.getParams() == null){
						CNetSDKLog.error("getRootCtrlCenterInfo()-->http返回为空或状态码非200");
						callback.onFailure();
						return;
					}
					
					// Only the params part of the body is handed on; the status wrapper stays
					// here.
					callback.onSuccess(body.getParams());
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String content, Throwable e) {
					callback.onFailure();
					CNetSDKLog.error("getRootCtrlCenterInfo()-->网络连接失败:[status:"+statusCode+" msg:"+content+"]");
				}
			});
		} catch (Exception e) {
			CNetSDKLog.error("getRootCtrlCenterInfo()-->http请求异常:["+e.getMessage() +"]");
			callback.onFailure();
		}
	}
	
	/**
	 * 获取视频资源的每一层节点信息
	 */
	public void getSubResourceList(int curPage, int numPerPage, int sysType, int parentNodeType, String pId, final OnVMSNetSDKBusiness callback){
		if(isLoginInfoEmpty()){
			CNetSDKLog.error("getSubResourceList()-->请求mLoginAddress或mSessionId为空");
			callback.onFailure();
			return;
		}
		try {
			String url = String.format(HttpPattern.GET_RESOURCE_FROM_REGION,loginAddress);
			
			// Every placeholder is %s, so a null pId is sent as the text "null".
			String param = String.format(HttpParams.GET_RESOURCE_FROM_REGION_PARAMS,
					parentNodeType,sessionId,curPage,sysType,pId,numPerPage);
			// 不记录含sessionID的参数
			CNetSDKLog.info("getSubResourceList()-->url:"+url);
			HttpClientManager.getInstance().get(url+"?"+param, new HttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					SubResourceBody body = SDKUtil.parseXML(content,SubResourceBody.class);
					// Same failure rule as the root request, but params is tested before status.
					if(body == null || body.getParams() == null || body.getStatus() != 200){
						CNetSDKLog.error("getSubResourceList()-->http返回为空或状态码非200");
						callback.onFailure();
						return;
					}
					callback.onSuccess(body.getParams());
					
					CNetSDKLog.info("getSubResourceList() onSuccess");
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String content,
						Throwable error) {
					
					callback.onFailure();
					CNetSDKLog.error("getSubResourceList()-->网络连接失败:[status:"+statusCode+" msg:"+content+"]");
				}
			});
		} catch (Exception e) {
			// Any exception while formatting or starting the request ends in onFailure rather than
			// propagating to the caller.
			e.printStackTrace();
			CNetSDKLog.error("getSubResourceList()-->http请求异常:["+e.getMessage() +"]");
			callback.onFailure();
		}

	}
	
	/**
	 * 用户权限中是否包含"1"
	 */
	public boolean hasLiveCapability(SubResourceNodeBean resourceNode){
		// A null node or an empty capability string gives false. Codes are matched as whole
		// tokens, so "1,2,4" gives true, "12" gives false and " 1" with a space gives false.
		boolean hasCapability = false;
		if(resourceNode !=null){
			String userCapability = resourceNode.getUserCapability();
			hasCapability = true;
			if(SDKUtil.isEmpty(userCapability)){
				hasCapability = false;
			}else if (userCapability.indexOf(",") != -1) {
				// split drops trailing empty tokens, so "1," yields just ["1"] and still matches.
				String[] capabilities = userCapability.split(",");
				hasCapability = false;
				for (String capability : capabilities) {
					if (capability.equals("1")) {
						hasCapability = true;
						break;
					}
				}
			} else {
				hasCapability = userCapability.equals("1");
			}
			
			
		}
		
		return hasCapability;
	}
	
	/**
	 * 用户权限中是否包含"2"
	 */
	public boolean hasPlaybackCapability(SubResourceNodeBean resourceNode){
		// Same rule as hasLiveCapability, but for the value "2".
		boolean hasCapability = false;
		if(resourceNode !=null){
			String userCapability = resourceNode.getUserCapability();
			hasCapability = true;
			if(SDKUtil.isEmpty(userCapability)){
				hasCapability = false;
			}else if (userCapability.indexOf(",") != -1) {
				String[] capabilities = userCapability.split(",");
				hasCapability = false;
				for (String capability : capabilities) {
					// For example "2,4" splits into "2" and "4" and returns true on the first
					// token.
					if (capability.equals("2")) {
						hasCapability = true;
						break;
					}
				}
			} else {
				hasCapability = userCapability.equals("2");
			}
		}

		return hasCapability;
	}
	
	/**
	 * 用户权限中是否包含"4"
	 */
	public boolean hasPtzCapability(SubResourceNodeBean resourceNode){
		// Same rule as hasLiveCapability, but for the value "4".
		boolean hasCapability = false;
		if(resourceNode !=null){
			String userCapability = resourceNode.getUserCapability();
			hasCapability = true;
			if(SDKUtil.isEmpty(userCapability)){
				hasCapability = false;
			}else if (userCapability.indexOf(",") != -1) {
				String[] capabilities = userCapability.split(",");
				hasCapability = false;
				for (String capability : capabilities) {
					if (capability.equals("4")) {
						hasCapability = true;
						break;
					}
				}
			} else {
				// With no comma the whole string must equal "4"; "14" gives false.
				hasCapability = userCapability.equals("4");
			}
		}
		return hasCapability;
	}
}
