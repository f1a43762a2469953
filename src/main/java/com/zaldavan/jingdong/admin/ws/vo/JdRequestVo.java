/*
 * Builds the request body sent to the JCloud web service. Because JAXB uses field access, every
 * private field is written as an element named after it, so the class needs only setters.
 */
package com.zaldavan.jingdong.admin.ws.vo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * What the client posts to the JCloud web service's executeApi: the API's settings, the request as JSON and the
 * request's class name.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class JdRequestVo {

	/**
	 * JCloudWebService answers with a JSON body when serverUrl ends in "json" and with XML
	 * otherwise.
	 */
	private String serverUrl;
	private String accessToken;
	private String appKey;
	private String appSecret;
	private String fuzz;
	/**
	 * Left unset, each timeout is sent as 0.
	 */
	private int connectTimeout;
	private int readTimeout;
	/**
	 * JCloudWebService reads requestStr with Jackson into the class named by className, so the two
	 * must describe the same request type.
	 */
	private String requestStr;
	private String className;

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public void setFuzz(String fuzz) {
		this.fuzz = fuzz;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setRequestStr(String requestStr) {
		this.requestStr = requestStr;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
