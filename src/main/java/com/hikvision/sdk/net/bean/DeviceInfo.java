/*
 * Simple XML mapping of device details with every element optional. Missing credentials stay null,
 * which LiveBusiness turns into empty strings. Element names come from the field names.
 */
package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Device details (Params of getDeviceInfo): the credentials for streams and talk.
 */
@Root(strict = false)
public class DeviceInfo {
	@Element(required = false)
	private String ID;
	@Element(required = false)
	private String Name;
	@Element(required = false)
	private String UserName;
	@Element(required = false)
	private String Password;
	/**
	 * 0 when absent, and then openTalk accepts no channel number.
	 */
	@Element(required = false)
	private int TalkChannelNum;

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public String getUserName() {
		return UserName;
	}

	public String getPassword() {
		return Password;
	}

	public int getTalkChannelNum() {
		return TalkChannelNum;
	}
}
