// Stand-in for the JD open API SDK's parsers: JSON through Jackson (unknown properties ignored), XML through JAXB.
package com.jd.open.api.sdk.internal.parser;

import java.io.StringReader;

import javax.xml.bind.JAXB;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import com.jd.open.api.sdk.JdException;
import com.jd.open.api.sdk.response.AbstractResponse;

public class ParserFactory {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static Parser getJsonParser() {
		return new Parser() {
			public <T extends AbstractResponse> T parse(String str, Class<T> clazz) throws JdException {
				try {
					return MAPPER.readValue(str, clazz);
				} catch (Exception e) {
					throw new JdException(e.getMessage());
				}
			}
		};
	}

	public static Parser getXmlParser() {
		return new Parser() {
			public <T extends AbstractResponse> T parse(String str, Class<T> clazz) {
				return JAXB.unmarshal(new StringReader(str), clazz);
			}
		};
	}
}
