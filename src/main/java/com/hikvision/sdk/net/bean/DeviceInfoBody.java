package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Platform answer: Response element with Status, Description and Params (DeviceInfo).
 */
@Root(name = "Response", strict = false)
public class DeviceInfoBody {
	/**
	 * A missing Status stays 0, so callers that require 200 treat it as a failure.
	 */
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private DeviceInfo Params;

	public int getStatus() {
		return Status;
	}

	public DeviceInfo getParams() {
		return Params;
	}
}
