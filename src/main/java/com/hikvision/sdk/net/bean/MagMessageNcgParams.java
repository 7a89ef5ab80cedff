package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The Params element of an NCG (cascaded) record query answer: BComplete and one Message per
 * segment, directly inside Params.
 */
@Root(name = "Params", strict = false)
public class MagMessageNcgParams {
	@Element(required = false)
	private int BComplete;
	/**
	 * inline: Message elements sit directly in Params with no wrapper element; the list is null
	 * when there are none.
	 */
	@ElementList(entry = "Message", inline = true, required = false)
	private List<Message> Messages;

	public int getBComplete() {
		return BComplete;
	}

	public List<Message> getMessages() {
		return Messages;
	}
}
