/*
 * Simple XML root "Response", non-strict with optional fields; Status reads 0 when the element is
 * absent and Params reads null.
 */
package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Platform answer: Response element with Status, Description and Params (RootCtrlCenter).
 */
@Root(name = "Response", strict = false)
public class ControlUnitBody {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private RootCtrlCenter Params;

	public int getStatus() {
		return Status;
	}

	public RootCtrlCenter getParams() {
		return Params;
	}
}
