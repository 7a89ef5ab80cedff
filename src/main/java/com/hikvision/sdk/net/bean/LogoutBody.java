package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Platform answer: Response element with Status and Description.
 */
@Root(name = "Response", strict = false)
public class LogoutBody {
	/**
	 * A missing Status stays 0, which differs from any success code.
	 */
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;

	public int getStatus() {
		return Status;
	}
}
