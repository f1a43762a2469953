// Stand-in for the JD open API SDK's client: it holds the settings that JDWebServiceClient reads by reflection.
package com.jd.open.api.sdk;

/**
 * Sends nothing in this stub, unlike the SDK's DefaultJdClient, which executes requests.
 */
public class DefaultJdClient implements JdClient {

	private String serverUrl;
	private String accessToken;
	private String appKey;
	private String appSecret;
	private String fuzz;
	private Integer connectTimeout;
	private Integer readTimeout;

	public DefaultJdClient(String serverUrl, String accessToken, String appKey, String appSecret, String fuzz,
			Integer connectTimeout, Integer readTimeout) {
		this.serverUrl = serverUrl;
		this.accessToken = accessToken;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.fuzz = fuzz;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}
}
