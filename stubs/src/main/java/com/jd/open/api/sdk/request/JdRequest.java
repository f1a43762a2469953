// Stand-in for the JD open API SDK's request type: the API's name and the class its response is read into.
package com.jd.open.api.sdk.request;

import com.jd.open.api.sdk.response.AbstractResponse;

public interface JdRequest<T extends AbstractResponse> {

	String getApiMethod();

	Class<T> getResponseClass();
}
