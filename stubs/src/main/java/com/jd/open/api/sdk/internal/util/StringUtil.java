// Stand-in for the JD open API SDK's string helper.
package com.jd.open.api.sdk.internal.util;

public class StringUtil {

	public static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}
}
