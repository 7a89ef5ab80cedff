/*
 * Holds the parameters of a login reply as mapped by the Simple XML library: each field binds to a
 * child element of the same name, and type binds to an attribute of the root. Every binding is
 * optional, so a reply missing an element leaves a string field null and a number field at zero
 * instead of failing the parse. The captcha pair can also be set by hand, while the nested MAG
 * element can only be read.
 */
package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class LoginData {
	/**
	 * Field names keep their capitalised spelling because Simple XML takes the element name from
	 * the field name when none is given, so renaming a field would stop it from matching the
	 * reply.
	 */
	@Element(required = false)
	private String SessionID;// session id
	@Element(required = false)
	private String UserID;
	@Element(required = false)
	private long LifeTime;// session有效期
	@Element(required = false)
	private int AppVersion;
	@Element(required = false)
	private String AppServerAddr;
	@Element(required = false)
	private int UserAuthority;
	@Element(required = false)
	private String AppCapability;
	@Element(required = false)
	private int IsInternet;
	@Element(required = false)
	private int AppNetID;
	@Element(required = false)
	private int IsTokenVerify;
	@Element(required = false)
	private int PlatformId;
	@Element(required = false)
	private String Model;
	@Element(required = false)
	private String Version;
	@Element(required = false)
	private String Captcha;// 登录验证码
	@Element(required = false)
	private String CaptchaKey;// 登录验证码key
	/**
	 * Parsed as a whole nested MAGServer object; with only a getter, it is set solely by parsing.
	 */
	@Element(required = false)
	private MAGServer MAG;
	/**
	 * Read from an attribute of the root element rather than a child; this class has no accessor
	 * for it.
	 */
	@Attribute(required = false)
	private String type;

	public String getSessionID() {
		return SessionID;
	}
	
	public String getCaptcha(){
		return Captcha;
	}
	public void setCaptcha(String captcha){
		this.Captcha = captcha;
	}
	
	public String getCaptchaKey(){
		return CaptchaKey;
	}
	public void setCaptchaKey(String key){
		this.CaptchaKey = key;
	}
	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public long getLifeTime() {
		return LifeTime;
	}

	public void setLifeTime(long lifeTime) {
		LifeTime = lifeTime;
	}

	public int getAppVersion() {
		return AppVersion;
	}

	public void setAppVersion(int appVersion) {
		AppVersion = appVersion;
	}

	public String getAppServerAddr() {
		return AppServerAddr;
	}

	public void setAppServerAddr(String appServerAddr) {
		AppServerAddr = appServerAddr;
	}

	public int getUserAuthority() {
		return UserAuthority;
	}

	public void setUserAuthority(int userAuthority) {
		UserAuthority = userAuthority;
	}

	public String getAppCapability() {
		return AppCapability;
	}

	public void setAppCapability(String appCapability) {
		AppCapability = appCapability;
	}

	public int getIsInternet() {
		return IsInternet;
	}

	public void setIsInternet(int isInternet) {
		IsInternet = isInternet;
	}

	public int getAppNetID() {
		return AppNetID;
	}

	public void setAppNetID(int appNetID) {
		AppNetID = appNetID;
	}

	public int getIsTokenVerify() {
		return IsTokenVerify;
	}

	public void setIsTokenVerify(int isTokenVerify) {
		IsTokenVerify = isTokenVerify;
	}

	public MAGServer getMAGServer() {
		return MAG;
	}
	
	public int getPlatformId(){
		return PlatformId;
	}
	public void setPlatformId(int platformId){
		this.PlatformId = platformId;
	}

	public String getModel() {
		return Model;
	}

	public void setModel(String model) {
		Model = model;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	@Override
	public String toString() {
		// Only the session, user, app and network fields are printed; PlatformId, Model, Version,
		// the captcha pair and type are left out, and MAG appears as a fixed label rather than its
		// contents, so this text cannot be used to check those values.
		return "LoginData [SessionID=" + SessionID + ", UserID=" + UserID
				+ ", LifeTime=" + LifeTime + ", AppVersion=" + AppVersion
				+ ", AppServerAddr=" + AppServerAddr + ", UserAuthority="
				+ UserAuthority + ", AppCapability=" + AppCapability
				+ ", IsInternet=" + IsInternet + ", AppNetID=" + AppNetID
				+ ", IsTokenVerify=" + IsTokenVerify + ", MAGServer]";
	}

}
