package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The Params element of a VRM record query answer: BComplete (0 = failed) and QueryResult.
 */
@Root(name = "Params", strict = false)
public class RecordBody {
	/**
	 * A missing BComplete stays 0, which reads the same as a failed query.
	 */
	@Element(required = false)
	private int BComplete;
	@Element(required = false)
	private RecordInfo QueryResult;

	public int getBComplete() {
		return BComplete;
	}

	public RecordInfo getQueryResult() {
		return QueryResult;
	}
}
