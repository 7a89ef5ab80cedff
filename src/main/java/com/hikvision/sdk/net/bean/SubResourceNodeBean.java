/*
 * Maps one Node entry of a NodeList with Simple XML. It is non-strict and every field is optional.
 * A missing NodeType reads 0, which is neither a region nor a camera, and missing strings read
 * null.
 */
package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One resource node: a region (NodeType 2) or a camera (NodeType 3).
 */
@Root(name = "Node", strict = false)
public class SubResourceNodeBean {
	@Element(required = false)
	private int Id;
	@Element(required = false)
	private int NodeType;
	@Element(required = false)
	private int IsOnline;
	@Element(required = false)
	private String Name;
	@Element(required = false)
	private int Pid;
	@Element(required = false)
	private String SysCode;
	@Element(required = false)
	private String UserCapability;// e.g. "1,2,4"

	public int getId() {
		return Id;
	}

	public int getNodeType() {
		return NodeType;
	}

	public int getIsOnline() {
		return IsOnline;
	}

	public String getName() {
		return Name;
	}

	public int getPid() {
		return Pid;
	}

	public String getSysCode() {
		return SysCode;
	}

	public String getUserCapability() {
		return UserCapability;
	}
}
