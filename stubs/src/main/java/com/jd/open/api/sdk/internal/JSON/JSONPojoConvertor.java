// Stand-in for the JD open API SDK's bean convertor: Jetty's, which writes a bean's getters as JSON.
package com.jd.open.api.sdk.internal.JSON;

public class JSONPojoConvertor extends org.eclipse.jetty.util.ajax.JSONPojoConvertor {

	public JSONPojoConvertor(Class<?> pojoClass) {
		super(pojoClass);
	}
}
