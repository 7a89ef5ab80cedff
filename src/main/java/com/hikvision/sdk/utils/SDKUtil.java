package com.hikvision.sdk.utils;

import com.hik.mcrsdk.rtsp.ABS_TIME;
import com.hikvision.sdk.consts.SDKConstant;

import org.simpleframework.xml.core.Persister;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers of the SDK: hashing, addresses, XML parsing, time formats, version text.
 */
public class SDKUtil {

	/** Lower-case hex MD5 of the UTF-8 bytes of the text. */
	public static String md5Crypto(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 and %02x give each byte two hex digits, so the result is 32
				// chars. E.g. byte -1 gives "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// On any exception the result is "", never null.
			return "";
		}
	}

	/** The host of an address: "http://127.0.0.1:8090/x" gives "127.0.0.1". */
	public static String getLoginIp(String address) {
		if (isEmpty(address)) {
			return "";
		}
		String host = address.trim();
		// The scheme is cut first, so the colon of "http:" is not taken for the port separator.
		int scheme = host.indexOf("://");
		if (scheme >= 0) {
			host = host.substring(scheme + 3);
		}
		int slash = host.indexOf('/');
		if (slash >= 0) {
			host = host.substring(0, slash);
		}
		int colon = host.indexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		return host;
	}

	/** Parses XML into the bean class, ignoring unknown elements; null for empty or bad input. */
	public static <T> T parseXML(String xml, Class<T> cls) {
		if (isEmpty(xml) || cls == null) {
			return null;
		}
		try {
			// false turns strict mode off, so elements the bean lacks do not fail the parse.
			return new Persister().read(cls, xml, false);
		} catch (Exception e) {
			CNetSDKLog.error("parseXML()-->" + e.getMessage());
			return null;
		}
	}

	public static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}

	/** "yyyy-MM-dd HH:mm:ss" in the calendar's own time zone. */
	public static String convertTimeCalendar(Calendar calendar) {
		// A new formatter on each call, since SimpleDateFormat must not be shared between threads.
		// Locale.US keeps the digits ASCII whatever the device locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	/** "yyyyMMdd'T'HHmmss'Z'" in UTC. */
	public static String convertTimeTZ(Calendar calendar) {
		// 'Z' is literal text, so the zone is set to UTC to make it true. E.g. 08:00 at UTC+8
		// gives "T000000Z".
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(calendar.getTime());
	}

	/** The calendar's fields as the streaming library's time (month 1-12). */
	public static ABS_TIME calendarToABS(Calendar calendar) {
		ABS_TIME time = new ABS_TIME();
		time.year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so January is stored as 1.
		time.month = calendar.get(Calendar.MONTH) + 1;
		time.day = calendar.get(Calendar.DAY_OF_MONTH);
		// HOUR_OF_DAY gives 0-23. All fields are read in the calendar's own zone.
		time.hour = calendar.get(Calendar.HOUR_OF_DAY);
		time.minute = calendar.get(Calendar.MINUTE);
		time.second = calendar.get(Calendar.SECOND);
		return time;
	}

	/**
	 * Sets SDKConstant.VERSION to the first "major.minor" in the platform's version text
	 * ("V2.8.2 build20190101" gives "2.8"); leaves it unchanged when there is none.
	 */
	public static void analystVersionInfo(String version) {
		if (version == null) {
			return;
		}
		// Only the first match counts: "V2.8.2" gives "2.8", never "8.2".
		Matcher m = Pattern.compile("(\\d+)\\.(\\d+)").matcher(version);
		if (m.find()) {
			// A text with no "digits.digits", such as "V3", keeps the previous value.
			SDKConstant.VERSION = m.group(1) + "." + m.group(2);
		}
	}
}
