/*
 * Holds the reply that JAXB reads from the service's XML. JAXB fills the fields directly, so the
 * class needs only getters.
 */
package com.zaldavan.jingdong.admin.ws.vo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The JCloud web service's reply envelope: a response code (S00001 for success), an error description and the
 * JD open API's response body.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class JdResponseVo {

	/**
	 * JCloudWebService sends S00001 on success and E00001 when it cannot rebuild the request.
	 */
	private String responseCode;
	private String errorDescription;
	private String body;

	public String getResponseCode() {
		return responseCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public String getBody() {
		return body;
	}
}
