// Stand-in for the program's JCloud web service, which calls JD's servers and can't be had here. It runs on
// this machine and computes each reply from the request: execute and executeJdEmphasist answer with the
// request's own JSON; executeApi rebuilds the request and answers its response, filled from the same fields.
package com.zaldavan.jingdong.admin.ws.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.jd.open.api.sdk.request.JdRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class JCloudWebService {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			InputStream in = exchange.getRequestBody();
			if (path.equals("/webservice/jcloud/execute") || path.equals("/webservice/jcloud/executeJdEmphasist")) {
				reply(exchange, 200, "text/plain", readAll(in));
			} else if (path.equals("/webservice/jcloud/executeApi")) {
				reply(exchange, 200, "application/xml", executeApi(in));
			} else {
				reply(exchange, 404, "text/plain", new byte[0]);
			}
		});
		server.start();
		return server;
	}

	private static byte[] executeApi(InputStream in) {
		String code = "S00001", description = "", body = "";
		try {
			Document vo = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			String requestStr = text(vo, "requestStr");
			JdRequest<?> request = (JdRequest<?>) MAPPER.readValue(requestStr, Class.forName(text(vo, "className")));
			Object response = MAPPER.readValue(requestStr, request.getResponseClass());
			if (text(vo, "serverUrl").endsWith("json")) {
				body = MAPPER.writeValueAsString(response);
			} else {
				StringWriter xml = new StringWriter();
				JAXB.marshal(new JAXBElement(new QName("response"), response.getClass(), response), xml);
				body = xml.toString();
			}
		} catch (Exception e) {
			code = "E00001";
			description = "Cannot rebuild the request: " + e;
		}
		return ("<jdResponseVo><responseCode>" + code + "</responseCode><errorDescription>" + escape(description)
				+ "</errorDescription><body>" + escape(body) + "</body></jdResponseVo>").getBytes(StandardCharsets.UTF_8);
	}

	private static String text(Document document, String tag) {
		Node node = document.getElementsByTagName(tag).item(0);
		return node == null ? null : node.getTextContent();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
