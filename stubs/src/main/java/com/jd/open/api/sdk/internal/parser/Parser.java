// Stand-in for the JD open API SDK's response parser.
package com.jd.open.api.sdk.internal.parser;

import com.jd.open.api.sdk.JdException;
import com.jd.open.api.sdk.response.AbstractResponse;

public interface Parser {

	<T extends AbstractResponse> T parse(String str, Class<T> clazz) throws JdException;
}
