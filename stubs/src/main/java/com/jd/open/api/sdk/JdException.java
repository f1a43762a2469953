// Stand-in for the JD open API SDK's checked exception.
package com.jd.open.api.sdk;

public class JdException extends Exception {

	public JdException(String message) {
		super(message);
	}
}
