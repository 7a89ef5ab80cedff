/*
 * Simple XML mapping; non-strict with optional fields, so Id reads 0 and NodeType null when
 * absent.
 */
package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root control centre node (Params of getRootNodeBySyscode).
 */
@Root(strict = false)
public class RootCtrlCenter {
	@Element(required = false)
	private int Id;
	@Element(required = false)
	private String Name;
	@Element(required = false)
	private String NodeType;
	@Element(required = false)
	private String SysCode;

	public int getId() {
		return Id;
	}

	public String getNodeType() {
		return NodeType;
	}
}
