/*
 * Maps the NodeList wrapper to a list; the list is null, not empty, when the element is missing,
 * so check it before iterating.
 */
package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Params of getResourceFromRegion: &lt;NodeList&gt;&lt;Node&gt;...&lt;/Node&gt;&lt;/NodeList&gt;.
 */
@Root(strict = false)
public class SubResourceParam {
	@ElementList(name = "NodeList", entry = "Node", required = false)
	private List<SubResourceNodeBean> NodeList;

	public List<SubResourceNodeBean> getNodeList() {
		return NodeList;
	}
}
