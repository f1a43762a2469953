// Stand-in for the JD open API SDK's JSON writer: Jetty's JSON, whose static toString and registerConvertor it keeps.
package com.jd.open.api.sdk.internal.JSON;

public class JSON extends org.eclipse.jetty.util.ajax.JSON {
}
