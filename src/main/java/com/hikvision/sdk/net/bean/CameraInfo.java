/*
 * Simple XML mapping of camera details. Being non-strict, it skips elements with no field, and
 * every field is optional: missing strings stay null and missing ints stay 0. Element names come
 * from the field names, so renaming a field changes which element it reads.
 */
package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Camera details (Params of getCameraInfo). CascadeFlag 1 marks a cascaded camera, addressed by
 * GbSysCode.
 */
@Root(strict = false)
public class CameraInfo {
	@Element(required = false)
	private String ID;
	@Element(required = false)
	private String Name;
	@Element(required = false)
	private String SysCode;
	@Element(required = false)
	private String DeviceID;
	/**
	 * 0 when absent; LiveBusiness uses SysCode when this is 0 and GbSysCode for any other value.
	 */
	@Element(required = false)
	private int CascadeFlag;
	@Element(required = false)
	private String GbSysCode;
	@Element(required = false)
	private int IsOnline;
	@Element(required = false)
	private String UserCapability;
	@Element(required = false)
	private int ChannelNo;

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public String getSysCode() {
		return SysCode;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public int getCascadeFlag() {
		return CascadeFlag;
	}

	public String getGbSysCode() {
		return GbSysCode;
	}

	public int getIsOnline() {
		return IsOnline;
	}

	public String getUserCapability() {
		return UserCapability;
	}

	public int getChannelNo() {
		return ChannelNo;
	}
}
