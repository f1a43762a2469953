/*
 * Tests JDWebServiceClient's get and post helpers and its execute methods. One JCloudWebService
 * serves the whole class on the port from WEB_SERVICE_PATH. It starts before the first test and
 * stops after the last, while two tests use their own echo server or a closed port. The execute
 * tests send the same ItemListRequest and check the name and second SKU of the reply, which match
 * because the service fills the response from the request's own fields.
 */
package com.zaldavan.jingdong.admin.ws.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.core.MediaType;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jd.open.api.sdk.DefaultJdClient;
import com.jd.open.api.sdk.JdClient;
import com.jd.open.api.sdk.JdException;
import com.sun.net.httpserver.HttpServer;
import com.zaldavan.jingdong.admin.ws.fixture.Item;
import com.zaldavan.jingdong.admin.ws.fixture.ItemListRequest;
import com.zaldavan.jingdong.admin.ws.fixture.ItemListResponse;
import com.zaldavan.jingdong.admin.ws.standin.JCloudWebService;
import com.zaldavan.jingdong.admin.ws.vo.JdRequestVo;
import com.zaldavan.jingdong.admin.ws.vo.JdResponseVo;

public class JDWebServiceClientTest {

	private static final String PATH = ResourceBundle.getBundle("jingdong_client").getString("WEB_SERVICE_PATH");
	/**
	 * This text must match the message JDWebServiceClient throws, character for character.
	 */
	private static final String EMPTY = "serverUrl or appKey or appSecret or accessToken is Empty!!!";
	private static HttpServer webService;

	@BeforeClass
	public static void startWebService() throws IOException {
		// The server binds the port from PATH, so the URLs built as PATH plus "/webservice/..."
		// reach it.
		webService = JCloudWebService.start(URI.create(PATH).getPort());
	}

	@AfterClass
	public static void stopWebService() {
		webService.stop(0);
	}

	/**
	 * assertResponse later checks this name and the SKU of the second item.
	 */
	private static ItemListRequest request() {
		ItemListRequest request = new ItemListRequest();
		request.setName("shirts");
		request.setItems(Arrays.asList(new Item("A-1"), new Item("B-2")));
		return request;
	}

	private static void assertResponse(ItemListResponse response) {
		assertEquals("shirts", response.getName());
		// Calling getSku on the second element fails unless the items come back as Item objects,
		// in order.
		assertEquals("B-2", response.getItems().get(1).getSku());
	}

	@Test
	public void getSendsEveryParameterAndReadsTheBody() throws IOException {
		// Port 0 lets the system pick a free port, which is read back when the endpoint is built.
		HttpServer echo = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		echo.createContext("/", exchange -> {
			// Escaping each & keeps the echoed XML well formed. JAXB turns &amp; back into &, so
			// the typed body equals the raw query.
			String query = exchange.getRequestURI().getQuery().replace("&", "&amp;");
			byte[] body = ("<jdResponseVo><body>" + query + "</body></jdResponseVo>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", MediaType.APPLICATION_XML);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		echo.start();
		try {
			String endpoint = "http://localhost:" + echo.getAddress().getPort() + "/items";
			// A TreeMap yields keys in sorted order, the same order the expected query string
			// lists them.
			Map<String, String> params = new TreeMap<String, String>();
			// An empty value must still be sent, as "empty=".
			params.put("empty", "");
			params.put("page", "2");
			// getQuery decodes the query on the server side, so this match does not depend on
			// whether the client percent-encodes the '=' characters.
			params.put("sign", "c2lnbg==");
			String query = "empty=&page=2&sign=c2lnbg==";
			// The untyped get returns the XML text as received, so it still contains the escaped
			// &amp; form.
			assertTrue(JDWebServiceClient.get(endpoint, MediaType.APPLICATION_XML, params).contains(query.replace("&", "&amp;")));
			JdResponseVo typed = (JdResponseVo) JDWebServiceClient.get(endpoint, MediaType.APPLICATION_XML, params, JdResponseVo.class);
			assertEquals(query, typed.getBody());
		} finally {
			echo.stop(0);
		}
	}

	@Test
	public void postSendsTheObjectAsXmlAndReadsTheBody() {
		JdRequestVo vo = new JdRequestVo();
		vo.setClassName("com.example.Missing");
		// The execute path echoes the request body unchanged, so the reply is the XML the client
		// marshalled from vo.
		String echoed = JDWebServiceClient.post(PATH + "/webservice/jcloud/execute", MediaType.TEXT_PLAIN, vo);
		assertTrue(echoed.contains("<className>com.example.Missing</className>"));
		// The class does not exist, so Class.forName throws before Jackson reads the missing
		// requestStr. The error description therefore carries that exception's text, including the
		// class name.
		JdResponseVo typed = (JdResponseVo) JDWebServiceClient.post(PATH + "/webservice/jcloud/executeApi",
				MediaType.APPLICATION_XML, vo, JdResponseVo.class);
		assertTrue(typed.getErrorDescription().contains("com.example.Missing"));
	}

	@Test
	public void aStatusOtherThan200Throws() {
		// JCloudWebService returns 404 for any path it does not know.
		String message = "Calling web service failed, HTTP response code : 404";
		assertEquals(message, assertThrows(RuntimeException.class,
				() -> JDWebServiceClient.get(PATH + "/missing", MediaType.TEXT_PLAIN, new HashMap<String, String>())).getMessage());
		assertEquals(message, assertThrows(RuntimeException.class,
				() -> JDWebServiceClient.post(PATH + "/missing", MediaType.TEXT_PLAIN, "x", String.class)).getMessage());
	}

	@Test
	public void aRefusedConnectionThrowsWithItsCause() throws IOException {
		// Binding to port 0 and closing the socket leaves a known port with nothing listening, so
		// the connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		RuntimeException e = assertThrows(RuntimeException.class, () -> JDWebServiceClient.post(
				"http://localhost:" + closed.getLocalPort() + "/x", MediaType.TEXT_PLAIN, "x", String.class));
		// The refusal must reach the caller as the cause of the RuntimeException. Passing
		// e.toString() shows the actual exception if the check fails.
		assertTrue(e.toString(), e.getCause() instanceof ProcessingException);
	}

	@Test
	public void executeReadsTheReplyIntoTheResponseClassWithTypedItems() {
		assertResponse(JDWebServiceClient.execute(request()));
	}

	@Test
	public void executeJdEmphasistReadsTheReplyIntoTheResponseClass() {
		assertResponse(JDWebServiceClient.executeJdEmphasist(request()));
	}

	@Test
	public void executeApiParsesTheBodyAsJsonOrXmlByTheServerUrl() throws JdException {
		assertResponse(JDWebServiceClient.execute(request(), "http://localhost/routerjson", "token", "key", "secret", 2000, 10000, ""));
		assertResponse(JDWebServiceClient.execute(request(), "http://localhost/routerxml", "token", "key", "secret", 2000, 10000, ""));
	}

	@Test
	public void executeWithAClientReadsItsSettings() throws JdException {
		// Here the settings come from the DefaultJdClient instead of from separate arguments.
		assertResponse(JDWebServiceClient.execute(
				new DefaultJdClient("http://localhost/routerjson", "token", "key", "secret", "", 2000, 10000), request()));
	}

	@Test
	public void emptySettingsThrowBeforeAnyCall() {
		assertEquals(EMPTY, assertThrows(JdException.class,
				() -> JDWebServiceClient.execute(request(), "", "token", "key", "secret", 2000, 10000, "")).getMessage());
		assertEquals(EMPTY, assertThrows(JdException.class,
				() -> JDWebServiceClient.execute(new JdClient() {}, request())).getMessage());
	}

	@Test
	public void aCodeOtherThanSuccessThrowsWithThatCode() {
		// An anonymous subclass has no no-argument constructor that Jackson can use, so the
		// service cannot rebuild the request and answers E00001.
		JdException e = assertThrows(JdException.class, () -> JDWebServiceClient.execute(new ItemListRequest() {},
				"http://localhost/routerjson", "token", "key", "secret", 2000, 10000, ""));
		// The client builds its message as the response code, a comma and then the error
		// description.
		assertTrue(e.getMessage(), e.getMessage().startsWith("E00001, Cannot rebuild the request"));
	}
}
