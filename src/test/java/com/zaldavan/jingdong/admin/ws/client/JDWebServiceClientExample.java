/*
 * Runs JDWebServiceClient's execute methods once each against a local JCloudWebService and prints
 * every ItemListResponse as its name and item SKUs. The server's port is taken from
 * WEB_SERVICE_PATH in the jingdong_client bundle, so it listens where the client will call. The
 * finally block stops the server even when a call throws, which frees the port.
 */
package com.zaldavan.jingdong.admin.ws.client;

import java.net.URI;
import java.util.Arrays;
import java.util.ResourceBundle;

import com.jd.open.api.sdk.DefaultJdClient;
import com.sun.net.httpserver.HttpServer;
import com.zaldavan.jingdong.admin.ws.fixture.Item;
import com.zaldavan.jingdong.admin.ws.fixture.ItemListRequest;
import com.zaldavan.jingdong.admin.ws.fixture.ItemListResponse;
import com.zaldavan.jingdong.admin.ws.standin.JCloudWebService;

/**
 * Starts the JCloud web service stand-in at WEB_SERVICE_PATH, sends one request through each execute method and
 * prints what comes back.
 */
public class JDWebServiceClientExample {

	public static void main(String[] args) throws Exception {
		String path = ResourceBundle.getBundle("jingdong_client").getString("WEB_SERVICE_PATH");
		// WEB_SERVICE_PATH must name a port: getPort returns -1 when there is none, and binding to
		// that fails.
		HttpServer webService = JCloudWebService.start(URI.create(path).getPort());
		try {
			ItemListRequest request = new ItemListRequest();
			request.setName("shirts");
			request.setItems(Arrays.asList(new Item("A-1"), new Item("B-2")));
			print("execute", JDWebServiceClient.execute(request));
			print("executeJdEmphasist", JDWebServiceClient.executeJdEmphasist(request));
			// A server URL ending in routerjson gets a JSON body back, and one ending in routerxml
			// gets XML, so the two calls test both parsers.
			print("executeApi, json", JDWebServiceClient.execute(request, "http://localhost/routerjson", "token", "key",
					"secret", 2000, 10000, ""));
			print("executeApi, xml", JDWebServiceClient.execute(request, "http://localhost/routerxml", "token", "key",
					"secret", 2000, 10000, ""));
			// The DefaultJdClient constructor takes fuzz fifth and the timeouts last, unlike the
			// execute overload above, which takes fuzz last.
			print("executeApi with a JdClient", JDWebServiceClient.execute(
					new DefaultJdClient("http://localhost/routerjson", "token", "key", "secret", "", 2000, 10000), request));
		} finally {
			webService.stop(0);
		}
	}

	private static void print(String method, ItemListResponse response) {
		StringBuilder skus = new StringBuilder();
		for (Item item : response.getItems()) {
			skus.append(' ').append(item.getSku());
		}
		System.out.println(method + ": " + response.getName() + ", items:" + skus);
	}
}
