package com.ai.ipu.common.html.jsoup;

import com.ai.ipu.basic.util.IpuUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Connection.Method;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Cookies from login are kept and sent with every later visit, so one instance carries one
 * session.
 */
public class RemoteHtml {
	/**
	 * In milliseconds: 60000 is 60 s. Visits ignore values of zero or less, but login passes the
	 * value to jsoup unchanged.
	 */
	private int timeout = 60000;
	public static final String AUTHENTICITY_TOKEN_KEY = "authenticity_token";
	private String authenticityTokenValue;
	public static final String SESSION_KEY = "_gitlab_session";
	private Map<String, String> cookies;
	
	public final String URL_LOGIN = "users/auth/ldapmain/callback";
	public final String URL_NEW_PROJECT = "projects";
	
	public Document login(String url, Map<String, String> map) throws IOException{
		// The map is sent as GET parameters, and redirects are followed.
		Connection conn = Jsoup.connect(url).data(map).followRedirects(true).timeout(timeout);
		Document doc = conn.get();
		Connection.Response response = conn.response();
		// Only a 200 response replaces the stored cookies. Any other status is logged, the earlier
		// cookies are kept, and the document is still returned.
		if(response.statusCode() == 200){
			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> cs = response.cookies();
			for (Map.Entry<String, String> entry : cs.entrySet()) {
				cookies.put(entry.getKey(), entry.getValue());
			}
			this.cookies = cookies;
		}else{
			IpuUtility.error("Status Code：" + response.statusCode() + ";Status Message:" + response.statusMessage());
		}
		return doc;
	}
	

	public int getTimeout() {
		return timeout;
	}


	public String getAuthenticityTokenValue() {
		return authenticityTokenValue;
	}


	public void setAuthenticityTokenValue(String authenticityTokenValue) {
		this.authenticityTokenValue = authenticityTokenValue;
	}


	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Get cookies
	 * 
	 * @return
	 */
	public Map<String, String> getCookies() {
		// This returns the stored map itself, so changes made by the caller affect later visits.
		return cookies;
	}
	/**
	 * Set cookies
	 */
	public void setCookies(Map<String, String> cookies) {
		this.cookies = cookies;
	}
	
	/**
	 * Visit the specified url with the given datas.
	 * @param url
	 * @param datas
	 * @return
	 * @throws Exception
	 */
	public Document visit(String url,Map<String,String> datas) throws Exception{
		// Cookies stay null until login or setCookies runs, and JsoupUtil then sends none.
		return JsoupUtil.visit(url, timeout, datas, this.cookies,null);
	}
	
	/**
	 * Visit the specified url with the given datas by the given method.
	 * @param url
	 * @param datas
	 * @param method
	 * @return
	 * @throws Exception
	 */
	public Document visit(String url,Map<String,String> datas,Method method) throws Exception{
		return JsoupUtil.visit(url, timeout, datas, this.cookies, method);
	}
	
	/**
	 * Visit the specified url.
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public Document visit(String url) throws Exception{
		return JsoupUtil.visit(url, timeout, null, this.cookies, null);
	}
}
