package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The media gateway of the login answer (element MAG): its address, HTTP port and stream port.
 */
@Root(strict = false)
public class MAGServer {
	/**
	 * Ports are 0 when missing. The stream port goes into RTSP URLs and the HTTP port into direct
	 * PTZ URLs.
	 */
	@Element(required = false)
	private String MAGAddr;
	@Element(required = false)
	private int MAGHttpSerPort;
	@Element(required = false)
	private int MAGStreamSerPort;

	public String getMAGAddr() {
		return MAGAddr;
	}

	public int getMAGHttpSerPort() {
		return MAGHttpSerPort;
	}

	public int getMAGStreamSerPort() {
		return MAGStreamSerPort;
	}
}
