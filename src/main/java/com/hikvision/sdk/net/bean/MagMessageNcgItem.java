package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The segment of an NCG record message: begin and end time and the record type.
 */
@Root(name = "Item", strict = false)
public class MagMessageNcgItem {
	/**
	 * Times are kept as the text that was received; RecordType is 0 when missing.
	 */
	@Element(required = false)
	private String BeginTime;
	@Element(required = false)
	private String EndTime;
	@Element(required = false)
	private int RecordType;

	public String getBeginTime() {
		return BeginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public int getRecordType() {
		return RecordType;
	}
}
