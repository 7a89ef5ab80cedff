/*
 * Simple XML root "Response", non-strict with optional fields; Status reads 0 when absent and
 * Params null.
 */
package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Platform answer: Response element with Status, Description and Params (SubResourceParam).
 */
@Root(name = "Response", strict = false)
public class SubResourceBody {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private SubResourceParam Params;

	public int getStatus() {
		return Status;
	}

	public SubResourceParam getParams() {
		return Params;
	}
}
