/*
 * Collects the URL, method, timeouts, headers and cookies for a request, and build() turns them
 * into an unconnected HttpURLConnection. A builder starts either from a URL with the defaults from
 * init, or from an existing connection whose method, URL, Content-Type and Set-Cookie values
 * replace those defaults. Header names stay unique regardless of case, because setHeader first
 * removes any match that scanHeaders finds. Cookies sit in their own map and become one Cookie
 * header only when build runs.
 */
package com.ai.ipu.basic.net.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.parser.TokenQueue;

/**
 * http链接创建器 <br>
 */
public class HttpConnBuilder {
	/**
	 * http method enum
	 */
	public enum Method {
		GET, POST
	}

	private URL url;
	private Method method;
	private Map<String,String> cookies;
	private Map<String,String> headers;
	private Map<String,String> postData;
	private String encode;
	private int conTimeout;
	private int readTimeout;

	/**
	 * The defaults come from init: POST, UTF-8, a 5000 ms connect timeout, a 120000 ms read
	 * timeout, a form-urlencoded Content-Type and gzip Accept-Encoding.
	 */
	public HttpConnBuilder(URL url) {
		init();
		this.url = url;
	}
	
	/**
	 * 根据已有的HttpURLConnection创建
	 * @param conn HttpURLConnection
	 */
	public HttpConnBuilder(HttpURLConnection conn) {
		// init must run first because it creates the header and cookie maps that setHeader and
		// initCookies write into; the values read from the connection then replace its defaults.
		init();
		setMethod(conn.getRequestMethod());
		setUrl(conn.getURL());
		setHeader("Content-Type", conn.getContentType());
		initCookies(conn);
	}
	
	//初始化一些默认配置,如果Header中有设置，会覆盖当前配置
	private void init(){
		method = Method.POST;
		headers = new LinkedHashMap<>();
		cookies = new LinkedHashMap<>();
		encode = "UTF-8";
		conTimeout = 5000;
		readTimeout = 120000;
		setHeader("Content-Type", "application/x-www-form-urlencoded");
		setHeader("Accept-Encoding", "gzip");
	}
	
	//初始化Cookies
	private void initCookies(HttpURLConnection conn){
		Map<String, List<String>> resHeaders = conn.getHeaderFields();
		for (Map.Entry<String, List<String>> entry : resHeaders.entrySet()) {
			String key = entry.getKey();
			if (key != null && key.equalsIgnoreCase("Set-Cookie")) {
				List<String> cookieStrList = entry.getValue();
				for (String cookieStr : cookieStrList) {
					if (cookieStr == null) {
						continue;
					}
					// For "sid=abc; Path=/", chompTo gives "sid" and consumeTo gives "abc", so
					// attributes after the first semicolon are dropped; a repeated name overwrites
					// the earlier value.
					TokenQueue cd = new TokenQueue(cookieStr);
					String cookieName = cd.chompTo("=").trim();
					String cookieVal = cd.consumeTo(";").trim();
					if (cookieVal == null) {
						cookieVal = "";
					}
					if (cookieName != null && cookieName.length() > 0) {
						setCookie(cookieName, cookieVal);
					}
				}
			}
		}
	}
	
	/**
	 * Works like initCookies, but also copies the first value of every other named header; it
	 * skips the null key, which HttpURLConnection uses for the status line.
	 */
	private void initHeaders(HttpURLConnection conn){
		Map<String, List<String>> resHeaders = conn.getHeaderFields();
		for (Map.Entry<String, List<String>> entry : resHeaders.entrySet()) {
			String key = entry.getKey();
			if (key == null) {
				continue;
			}
			List<String> val = entry.getValue();
			if (key.equalsIgnoreCase("Set-Cookie")) {
				for (String cookieStr : val) {
					if (cookieStr == null) {
						continue;
					}
					TokenQueue cd = new TokenQueue(cookieStr);
					String cookieName = cd.chompTo("=").trim();
					String cookieVal = cd.consumeTo(";").trim();
					if (cookieVal == null) {
						cookieVal = "";
					}
					if (cookieName != null && cookieName.length() > 0) {
						setCookie(cookieName, cookieVal);
					}
				}
			} else {
				if(!val.isEmpty()) setHeader(key, val.get(0));
			}
		}
	}

	public HttpURLConnection build() throws IOException {
		HttpURLConnection con = (HttpURLConnection) this.url.openConnection();
		con.setRequestMethod(method.name());
		// Redirects are not followed, so a 3xx response reaches the caller as it is.
		con.setInstanceFollowRedirects(false);
		con.setConnectTimeout(conTimeout);
		con.setReadTimeout(readTimeout);
		// Only POST enables output, which lets the caller write a request body.
		if (method == Method.POST) {
			con.setDoOutput(true);
		}

		System.out.println(con.getURL());
		// addRequestProperty appends rather than replaces, so the Cookie header goes in first and
		// a stored header also named Cookie would be added beside it.
		if (cookies.size() > 0) {
			con.addRequestProperty("Cookie", getCookieString());
		}
		for (Map.Entry<String,String> entry : headers.entrySet()) {
			System.out.println(entry.getKey() + "----" + entry.getValue());
			con.addRequestProperty(entry.getKey(), entry.getValue());
		}

		return con;
	}

	public URL url() {
		return url;
	}

	public HttpConnBuilder setUrl(URL url) {
		this.url = url;
		return this;
	}

	public HttpConnBuilder setMethod(Method method) {
		this.method = method;
		return this;
	}

	public HttpConnBuilder setMethod(String method) {
		// The name is upper-cased, so "get" works; any name other than GET or POST makes valueOf
		// throw IllegalArgumentException.
		this.setMethod(Method.valueOf(method.toUpperCase()));
		return this;
	}

	public Method method() {
		return method;
	}

	/**
	 * 设置连接超时时间
	 * @param connTimeout int
	 * @return HttpConnBuilder
	 */
	public HttpConnBuilder setConTimeout(int connTimeout) {
		// Floors the value at 2000 ms: 500 becomes 2000, while 3000 is kept.
		this.conTimeout = connTimeout < 2000 ? 2000 : connTimeout;
		return this;
	}

	/**
	 * 设置读取超时时间
	 * @param readTimeout int
	 * @return HttpConnBuilder
	 */
	public HttpConnBuilder setReadTimeout(int readTimeout) {
		// Floors the value at 120000 ms, the init default, so this call can only raise the read
		// timeout.
		this.readTimeout = readTimeout < 120000 ? 120000 : readTimeout;
		return this;
	}

	/**
	 * 设置编码方式
	 * @param encode String
	 */
	public void setEncode(String encode) {
		this.encode = encode;
	}

	/**
	 * 获取编码方式
	 * @return String
	 */
	public String encode() {
		return this.encode;
	}

	/**
	 * 设置post提交的数据
	 * @param datas Map
	 */
	public void setPostData(Map<String,String> datas) {
		this.postData = datas;
	}

	/**
	 * 获取post提交的数据
	 * @return Map
	 */
	public Map<String,String> postData() {
		return this.postData;
	}

	/**
	 * 获取cookie
	 * @param name String
	 * @return String
	 */
	public String cookie(String name) {
		return cookies.get(name);

	}

	/**
	 * 获取所有cookie
	 * @return Map
	 */
	public Map<String,String> cookies() {
		// Returns the live map, so changes made through it show up in the next build.
		return cookies;
	}

	/**
	 * 设置cookie key-value
	 * @param name String
	 * @param value String
	 * @return String
	 */
	public String setCookie(String name, String value) {
		// Returns the value previously held under this name, or null if there was none.
		return cookies.put(name, value);
	}

	/**
	 * 判断是否存在此cookie
	 * @param name String
	 * @return boolean
	 */
	public boolean hasCookie(String name) {
		return cookies.containsKey(name);
	}

	/**
	 * 删除cookie
	 * @param name String
	 * @return HttpConnBuilder
	 */
	public HttpConnBuilder removeCookie(String name) {
		cookies.remove(name);
		return this;
	}

	/**
	 * 获取header
	 * @param name String
	 * @return String
	 */
	public String header(String name) {
		return headers.get(name);
	}

	/**
	 * 设置header
	 * @param name String
	 * @param value String
	 * @return HttpConnBuilder
	 */
	public HttpConnBuilder setHeader(String name, String value) {
		// Because a case-insensitive scan removes the old entry first, setHeader("content-type",
		// v) replaces the default "Content-Type" entry and keeps the new spelling.
		removeHeader(name); // ensures we don't get an "accept-encoding" and a
							// "Accept-Encoding"
		headers.put(name, value);
		return this;
	}

	/**
	 * 判断是否存在此header
	 * @param name String
	 * @return boolean
	 */
	public boolean hasHeader(String name) {
		return getHeaderCaseInsensitive(name) != null;
	}

	/**
	 * 删除header
	 * @param name String
	 * @return HttpConnBuilder
	 */
	public HttpConnBuilder removeHeader(String name) {
		Map.Entry<String,String> entry = scanHeaders(name);
		if (entry != null) {
			// Removes the entry under its stored spelling, since the map's own lookup is
			// case-sensitive.
			headers.remove(entry.getKey()); // ensures correct case
		}
		return this;
	}

	/**
	 * Joins entries in insertion order: cookies a=1 and b=2 give "a=1; b=2".
	 */
	private String getCookieString() {
		StringBuilder cookiestr = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String,String> cook : cookies.entrySet()) {
			if (!first) {
				cookiestr.append("; ");
			} else {
				first = false;
			}
			cookiestr.append(cook.getKey()).append('=').append(cook.getValue());
		}
		return cookiestr.toString();
	}

	/**
	 * Tries the exact name, then its lower-case form, and only then a full scan; returns null when
	 * no header matches.
	 */
	private String getHeaderCaseInsensitive(String name) {
		// quick evals for common case of title case, lower case, then scan for
		// mixed
		String value = headers.get(name);
		if (value == null) {
			value = headers.get(name.toLowerCase());
		}
		if (value == null) {
			Map.Entry<String,String> entry = scanHeaders(name);
			if (entry != null) {
				value = entry.getValue();
			}
		}
		return value;
	}

	private Map.Entry<String,String> scanHeaders(String name) {
		String lc = name.toLowerCase();
		for (Map.Entry<String,String> entry : headers.entrySet()) {
			if (entry.getKey().toLowerCase().equals(lc)) {
				return entry;
			}
		}
		return null;
	}
}
