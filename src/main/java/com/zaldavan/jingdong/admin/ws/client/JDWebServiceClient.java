/*
 * Sends HTTP calls through a JAX-RS client and relays JD open-platform SDK requests to a proxy web
 * service. The service's base path and timeouts come from the jingdong_client resource bundle. The
 * get and post helpers each build a fresh client, apply timeouts, require HTTP 200 and close the
 * response and client before returning. The execute variants serialize a JdRequest, send it
 * through post to an endpoint under WEB_SERVICE_PATH, and turn the reply into the request's
 * response class. The deprecated JSON variants call init first, so the convertors and the class
 * map held in static state are filled on the first such call.
 */
package com.zaldavan.jingdong.admin.ws.client;

import com.zaldavan.jingdong.admin.ws.util.ClassUtil;
import com.zaldavan.jingdong.admin.ws.util.ConversionUtil;
import com.zaldavan.jingdong.admin.ws.vo.JdRequestVo;
import com.zaldavan.jingdong.admin.ws.vo.JdResponseVo;
import com.jd.open.api.sdk.JdClient;
import com.jd.open.api.sdk.JdException;
import com.jd.open.api.sdk.internal.JSON.JSON;
import com.jd.open.api.sdk.internal.JSON.JSONPojoConvertor;
import com.jd.open.api.sdk.internal.parser.Parser;
import com.jd.open.api.sdk.internal.parser.ParserFactory;
import com.jd.open.api.sdk.internal.util.StringUtil;
import com.jd.open.api.sdk.request.JdRequest;
import com.jd.open.api.sdk.response.AbstractResponse;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.DefaultValueProcessor;

import org.apache.log4j.Logger;
import org.glassfish.jersey.client.ClientProperties;

/**
 * All members are static, so the class is used without instances, and the bundle-driven settings
 * are shared by every caller in the class loader.
 */
public class JDWebServiceClient {

	/**
	 * 连接超时时间 毫秒
	 */
	private static int CONNECT_TIMEOUT = 2000;
	/**
	 * 读取超时时间 毫秒
	 */
	private static int READ_TIMEOUT = 10000;

	/**
	 * JCloud Webservice Hosts
	 */
	private static String WEB_SERVICE_PATH;

	/**
	 * Stays true until init finishes a full pass over the bundle keys; if that pass throws, the
	 * flag is not cleared and the next call tries again.
	 */
	private static boolean JSON_REGISTER = true;
	
	/**
	 * Property name to class hints passed to JSONObject.toBean so that nested JSON objects become
	 * those classes rather than generic beans; filled only by init.
	 */
	private static Map<String, Class<?>> JSON_REGISTER_CLASS_MAP = new HashMap<String, Class<?>>();

	protected static Logger log = Logger.getLogger(JDWebServiceClient.class);

	static {
		// Runs once at class load; a missing key raises MissingResourceException and a non-numeric
		// timeout raises NumberFormatException, either of which makes the class fail to
		// initialize.
		ResourceBundle webserviceBundle = ResourceBundle.getBundle("jingdong_client");
		WEB_SERVICE_PATH = webserviceBundle.getString("WEB_SERVICE_PATH");
		CONNECT_TIMEOUT = Integer.valueOf(webserviceBundle.getString("CONNECT_TIMEOUT"));
		READ_TIMEOUT = Integer.valueOf(webserviceBundle.getString("READ_TIMEOUT"));
	}

	/**
	 * Synchronized and guarded by JSON_REGISTER so concurrent first calls to the deprecated
	 * execute methods register each class once rather than racing.
	 */
	private synchronized static void init() {
		if (JSON_REGISTER) {
			ResourceBundle webserviceBundle = ResourceBundle.getBundle("jingdong_client");
			Enumeration<String> keys = webserviceBundle.getKeys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				// Every key with this prefix is handled, so several package paths can be listed
				// under distinct keys; each class ClassUtil.getClasses returns for the value gets
				// its own POJO convertor.
				if (key.startsWith("JSON_REGISTER_PATH")) {
					Set<Class<?>> classes = ClassUtil.getClasses(webserviceBundle.getString(key));
					for (Class<?> c : classes) {
						log.debug("JSON REGISTER: " + c.getName());
						JSON.registerConvertor(c, new JSONPojoConvertor(c));
					}
				}
				if (key.startsWith("JSON_REGISTER_CLASS")){
					String classMapping = webserviceBundle.getString(key);
					// The value must hold a comma after at least one character, e.g.
					// "items,SomeItemClass" maps "items" to the class loaded for the second part;
					// text after a second comma is ignored.
					if (classMapping.indexOf(",")>0){
						String[] classMappings = classMapping.split(",");
						Class<?> c = ClassUtil.getClass(classMappings[1]);
						// A class name that ClassUtil.getClass does not resolve is skipped, so a
						// bad entry only drops that mapping.
						if (c!=null){
							JSON_REGISTER_CLASS_MAP.put(classMappings[0], c);
						}
					}
				}
			}
			JSON_REGISTER = false;
		}
	}

	@Deprecated
	public static String get(String endpoint, String mimeType, Map<String, String> params) {
		// A new client per call means no connection reuse; the bundle timeouts are applied because
		// this overload takes none.
		Client client = ClientBuilder.newClient();
		client.property(ClientProperties.CONNECT_TIMEOUT, CONNECT_TIMEOUT); // 连接超时时间
		client.property(ClientProperties.READ_TIMEOUT, READ_TIMEOUT); // 读取超时时间
		WebTarget webTarget = client.target(endpoint);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Splits the entry's "key=value" string form at the first '=' only, so a value such as
			// "a=b" stays whole.
			String[] parts = entry.toString().split("=", 2);
			webTarget = webTarget.queryParam(parts[0], parts[1]);
		}
		// mimeType sets the accepted response type, not the request body type.
		Invocation.Builder invocationBuilder = webTarget.request(mimeType);
		Response response = invocationBuilder.get();
		try {
			// Any status other than exactly 200, including other 2xx codes, is reported as a
			// failure.
			if (response.getStatus() != 200) {
				throw new RuntimeException("Calling web service failed, HTTP response code : " + response.getStatus());
			}
			return response.readEntity(String.class);
		} finally {
			// Closing in finally releases the connection even when the status check throws or the
			// entity cannot be read.
			response.close();
			client.close();
		}
	}

	public static Object get(String endpoint, String mimeType, Map<String, String> params, Class<?> responseType) {
		return get(endpoint, mimeType, params, responseType, CONNECT_TIMEOUT, READ_TIMEOUT);
	}

	/**
	 * Same flow as the deprecated get, but the entity is read as responseType and the timeouts are
	 * supplied by the caller.
	 */
	public static Object get(String endpoint, String mimeType, Map<String, String> params, Class<?> responseType,
			int connectTimeout, int readTimeout) {
		log.info("endpoint : " + endpoint);
		Client client = ClientBuilder.newClient();
		client.property(ClientProperties.CONNECT_TIMEOUT, connectTimeout); // 连接超时时间
		client.property(ClientProperties.READ_TIMEOUT, readTimeout); // 读取超时时间
		WebTarget webTarget = client.target(endpoint);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String[] parts = entry.toString().split("=", 2);
			webTarget = webTarget.queryParam(parts[0], parts[1]);
		}
		Invocation.Builder invocationBuilder = webTarget.request(mimeType);
		Response response = invocationBuilder.get();
		try {
			if (response.getStatus() != 200) {
				throw new RuntimeException("Calling web service failed, HTTP response code : " + response.getStatus());
			}
			return response.readEntity(responseType);
		} finally {
			response.close();
			client.close();
		}
	}

	@Deprecated
	public static String post(String endpoint, String mimeType, Object obj) {
		Client client = ClientBuilder.newClient();
		client.property(ClientProperties.CONNECT_TIMEOUT, CONNECT_TIMEOUT); // 连接超时时间
		client.property(ClientProperties.READ_TIMEOUT, READ_TIMEOUT); // 读取超时时间
		WebTarget webTarget = client.target(endpoint);
		Invocation.Builder invocationBuilder = webTarget.request(mimeType);
		// Entity.xml always sends the body as application/xml whatever mimeType is given; mimeType
		// only sets the Accept header.
		Response response = invocationBuilder.post(Entity.xml(obj));
		try {
			if (response.getStatus() != 200) {
				throw new RuntimeException("Calling web service failed, HTTP response code : " + response.getStatus());
			}
			return response.readEntity(String.class);
		} finally {
			response.close();
			client.close();
		}
	}

	public static Object post(String endpoint, String mimeType, Object obj, Class<?> responseType) {
		return post(endpoint, mimeType, obj, responseType, CONNECT_TIMEOUT, READ_TIMEOUT);
	}

	/**
	 * Used by every execute variant; responseType is always String there, and the caller parses
	 * the text itself.
	 */
	public static Object post(String endpoint, String mimeType, Object obj, Class<?> responseType, int connectTimeout,
			int readTimeout) {
		log.info("endpoint : " + endpoint);
		Response response = null;
		Client client = ClientBuilder.newClient();
		try {
			client.property(ClientProperties.CONNECT_TIMEOUT, connectTimeout); // 连接超时时间
			client.property(ClientProperties.READ_TIMEOUT, readTimeout); // 读取超时时间
			// Building a URI rejects a malformed endpoint here, inside the first try, so it is
			// reported like a connection error.
			WebTarget webTarget = client.target(new URI(endpoint));
			Invocation.Builder invocationBuilder = webTarget.request(mimeType);
			response = invocationBuilder.post(Entity.xml(obj));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			client.close();
			throw new RuntimeException("Calling web service failed, " + e.getMessage(), e);
		}
		try {
			if (response.getStatus() != 200) {
				throw new RuntimeException("Calling web service failed, HTTP response code : " + response.getStatus());
			}
			return response.readEntity(responseType);
		} finally {
			response.close();
			client.close();
		}
	}

	@Deprecated
	public static <T extends AbstractResponse> T execute(JdRequest<T> request) {
		// Must precede deserialization so the SDK JSON convertors exist for JSON.toString and the
		// class map is ready for toBean.
		init();
		String executeUrl = WEB_SERVICE_PATH + "/webservice/jcloud/execute";
		log.debug("JingDong JCloud execute endpoint: " + executeUrl + ", ApiMethod: " + request.getApiMethod());

		String jsonStr = JSON.toString(request);
		String responseStr = (String) post(executeUrl, MediaType.TEXT_PLAIN, jsonStr, String.class);
		AbstractResponse response = null;
		// A null or empty reply returns null to the caller instead of throwing.
		if (responseStr != null && !"".equals(responseStr)) {
			log.debug(request.getApiMethod() + ", responseStr: " + responseStr);
			JSONObject responseObject = JSONObject.fromObject(responseStr);
			// JSON_REGISTER_CLASS_MAP lets nested properties become typed beans; the cast back to
			// T is unchecked.
			response = (AbstractResponse) JSONObject.toBean(responseObject, request.getResponseClass(), JSON_REGISTER_CLASS_MAP);
		}
		return (T) response;
	}

	@Deprecated
	public static <T extends AbstractResponse> T executeJdEmphasist(JdRequest<T> request) {
		init();
		String executeUrl = WEB_SERVICE_PATH + "/webservice/jcloud/executeJdEmphasist";
		log.debug("JingDong JCloud execute endpoint: " + executeUrl + ", ApiMethod: " + request.getApiMethod());

		String jsonStr = JSON.toString(request);
		String responseStr = (String) post(executeUrl, MediaType.TEXT_PLAIN, jsonStr, String.class);
		AbstractResponse response = null;
		if (responseStr != null && !"".equals(responseStr)) {
			log.debug(request.getApiMethod() + ", responseStr: " + responseStr);
			JSONObject responseObject = JSONObject.fromObject(responseStr);
			response = (AbstractResponse)JSONObject.toBean(responseObject, request.getResponseClass(), JSON_REGISTER_CLASS_MAP);
		}
		return (T) response;
	}

	/**
	 * Pulls connection settings out of the JdClient instance's private fields by name, since they
	 * are then sent to the proxy rather than used locally.
	 */
	public static <T extends AbstractResponse> T execute(JdClient client, JdRequest<T> request) throws JdException {
		String serverUrl = "";
		String appKey = "";
		String appSecret = "";
		String accessToken = "";
		String fuzz = "";
		// Fallback timeouts of one and ten minutes are kept if reflection fails before those
		// fields are read.
		Integer connectTimeout = 60000;
		Integer readTimeout = 600000;
	
		try {
			Field serverUrlField = client.getClass().getDeclaredField("serverUrl");
			Field appKeyField = client.getClass().getDeclaredField("appKey");
			Field appSecretField = client.getClass().getDeclaredField("appSecret");
			Field accessTokenField = client.getClass().getDeclaredField("accessToken");
			Field fuzzField = client.getClass().getDeclaredField("fuzz");
			Field connectTimeoutField = client.getClass().getDeclaredField("connectTimeout");
			Field readTimeoutField = client.getClass().getDeclaredField("readTimeout");
			serverUrlField.setAccessible(true);
			appKeyField.setAccessible(true);
			appSecretField.setAccessible(true);
			accessTokenField.setAccessible(true);
			fuzzField.setAccessible(true);
			connectTimeoutField.setAccessible(true);
			readTimeoutField.setAccessible(true);
			serverUrl = (String) serverUrlField.get(client);
			appKey = (String) appKeyField.get(client);
			appSecret = (String) appSecretField.get(client);
			accessToken = (String) accessTokenField.get(client);
			fuzz = (String) fuzzField.get(client);
			connectTimeout = (Integer) connectTimeoutField.get(client);
			readTimeout = (Integer) readTimeoutField.get(client);
		}catch(Exception e){
			log.error("Cannot get serverUrl, appKey, appSecret, accessToken, fuzz, connectTimeout, readTimeout  from JdClient", e);
		}
		
		return execute(request, serverUrl, accessToken, appKey, appSecret, connectTimeout, readTimeout, fuzz);
	}

	/**
	 * 执行请求并返回响应
	 * 
	 * @param request
	 *            请求内部类
	 *@param serverUrl
	 *@param accessToken
	 *@param appKey
	 *@param appSecret
	 * @return 对应的响应
	 * @throws JdException
	 */
	public static <T extends AbstractResponse> T execute(JdRequest<T> request, String serverUrl, String accessToken,
			String appKey, String appSecret, int connectTimeout, int readTimeout, String fuzz) throws JdException {
		long start = System.currentTimeMillis();
		// fuzz is not checked and may be empty; the other four must be non-empty or the request is
		// refused without a network call.
		if (!StringUtil.isEmpty(serverUrl) && !StringUtil.isEmpty(appKey) && !StringUtil.isEmpty(appSecret)
				&& !StringUtil.isEmpty(accessToken)) {
			// Null default values so unset wrapper fields are not serialized as 0/""/false
			JsonConfig jsonConfig = new JsonConfig();
			// Drops SDK bookkeeping properties so only the API's own parameters reach requestStr;
			// the class name sent alongside tells the service which request type to rebuild.
			jsonConfig.setExcludes(new String[] { "apiMethod", "appJsonParams", "otherParams", "responseClass", "sysParams" });
			jsonConfig.registerDefaultValueProcessor(Integer.class, new DefaultValueProcessor() {
			    public Object getDefaultValue(Class type) {
			        return null;
			    }
			});
			jsonConfig.registerDefaultValueProcessor(Long.class, new DefaultValueProcessor() {
			    public Object getDefaultValue(Class type) {
			        return null;
			    }
			});
			jsonConfig.registerDefaultValueProcessor(Float.class, new DefaultValueProcessor() {
			    public Object getDefaultValue(Class type) {
			        return null;
			    }
			});
			jsonConfig.registerDefaultValueProcessor(Double.class, new DefaultValueProcessor() {
			    public Object getDefaultValue(Class type) {
			        return null;
			    }
			});
			jsonConfig.registerDefaultValueProcessor(String.class, new DefaultValueProcessor() {
			    public Object getDefaultValue(Class type) {
			        return null;
			    }
			});
			jsonConfig.registerDefaultValueProcessor(Boolean.class, new DefaultValueProcessor() {
			    public Object getDefaultValue(Class type) {
			        return null;
			    }
			});
			JSONObject requestObject = JSONObject.fromObject(request, jsonConfig);
			String requestStr = requestObject.toString();
			JdRequestVo jdRequestVo = new JdRequestVo();
			jdRequestVo.setServerUrl(serverUrl);
			jdRequestVo.setAccessToken(accessToken);
			jdRequestVo.setAppKey(appKey);
			jdRequestVo.setAppSecret(appSecret);
			jdRequestVo.setFuzz(fuzz);
			jdRequestVo.setConnectTimeout(connectTimeout);
			jdRequestVo.setReadTimeout(readTimeout);
			jdRequestVo.setRequestStr(requestStr);
			jdRequestVo.setClassName(request.getClass().getName());
			// 执行请求
			String executeUrl = WEB_SERVICE_PATH + "/webservice/jcloud/executeApi";
			log.debug("JingDong JCloud execute endpoint: " + executeUrl + ", ApiMethod: " + request.getApiMethod());
			// The value object travels as XML, and the reply is XML that ConversionUtil maps to
			// JdResponseVo.
			String responseStr = (String) post(executeUrl, MediaType.APPLICATION_XML, jdRequestVo, String.class);
			JdResponseVo responseVo = ConversionUtil.convertXmlToObject(responseStr, JdResponseVo.class);
			AbstractResponse response = null;
			// Parse response
			if (responseVo != null && "S00001".equals(responseVo.getResponseCode())) {
				log.debug(request.getApiMethod() + " spent time: " + (System.currentTimeMillis() - start) + "ms, responseStr: " + responseVo.getBody());
				Parser parser = null;
				// The parser follows the server URL's suffix: a URL whose last four characters are
				// "json" gets the JSON parser, any other the XML parser.
				if (serverUrl.endsWith("json")) {
					parser = ParserFactory.getJsonParser();
				} else {
					parser = ParserFactory.getXmlParser();
				}
				try {
					response = parser.parse(responseVo.getBody(), request.getResponseClass());
				} catch (Exception e) {
					// The parse error's message is appended directly after "please retry" with no
					// separator, and the original exception is not attached as the cause.
					throw new JdException("JdClient execute error, please retry" + e.getMessage());
				}
			} else {
				if (responseVo != null) {
					// The service's code and description are passed on so callers see why the
					// proxy rejected the call.
					throw new JdException(responseVo.getResponseCode() + ", " + responseVo.getErrorDescription());
				} else {
					throw new JdException("JdClient execute error, please retry");
				}
			}
			return (T) response;
		} else {
			String errMessage = "serverUrl or appKey or appSecret or accessToken is Empty!!!";
			log.error(errMessage);
			throw new JdException(errMessage);
		}
	}
}
