package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One record segment: begin and end time (as the platform wrote them) and the record type.
 */
@Root(name = "Segment", strict = false)
public class RecordSegment {
	/**
	 * Times stay as the platform wrote them; nothing here parses them.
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

	/**
	 * Setters allow segments to be built by hand as well as parsed.
	 */
	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public int getRecordType() {
		return RecordType;
	}

	public void setRecordType(int recordType) {
		RecordType = recordType;
	}
}
