/*
 * Reads an XML string into an instance of a JAXB-bound class through JAXB's static unmarshal
 * helper.
 */
package com.zaldavan.jingdong.admin.ws.util;

import java.io.StringReader;

import javax.xml.bind.JAXB;

public class ConversionUtil {

	/**
	 * Reads an XML document into the given JAXB type.
	 */
	public static <T> T convertXmlToObject(String xml, Class<T> type) {
		return JAXB.unmarshal(new StringReader(xml), type);
	}
}
