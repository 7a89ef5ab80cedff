package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Record segments of a camera: &lt;SegmentList&gt;&lt;Segment&gt;...&lt;/Segment&gt;&lt;/SegmentList&gt; and the
 * play url the playback is started with.
 */
@Root(strict = false)
public class RecordInfo {
	/**
	 * A wrapped list; null when SegmentList is absent.
	 */
	@ElementList(name = "SegmentList", entry = "Segment", required = false)
	private List<RecordSegment> SegmentList;
	@Element(required = false)
	private String SegmentListPlayUrl;

	public List<RecordSegment> getSegmentList() {
		return SegmentList;
	}

	/**
	 * Lets a caller replace the parsed segments.
	 */
	public void setSegmentList(List<RecordSegment> segmentList) {
		SegmentList = segmentList;
	}

	public String getSegmentListPlayUrl() {
		return SegmentListPlayUrl;
	}
}
