/*
 * Wraps jsoup for two jobs: reading a form's field values into a map, and building an HTTP
 * connection with optional timeout, form data, cookies and method. visit and conn apply identical
 * setup; visit executes the request and parses the response into a Document, while conn returns
 * the configured Connection unexecuted. The map from getDatas has the shape that visit and conn
 * accept as form data.
 */
package com.ai.ipu.common.html.jsoup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Connection.Method;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsoupUtil {
	
	private static String ATTR_VALUE = "value";
	private static String TAG_INPUT = "input";
	private static String TAG_SELECT = "select";
	private static String ATTR_NAME = "name";
	private static String ATTR_ID = "id";
	
	public static Map<String, String> getDatas(Element form){
		// Keys are the element's id, or its name when the id is empty; a later field with the same
		// key overwrites an earlier one, and selects are read after inputs, so a select wins a
		// clash.
		Map<String, String> data = new HashMap<String, String>();
		Elements as_input = form.getElementsByTag(TAG_INPUT);
		for (Iterator iterator = as_input.iterator(); iterator.hasNext();) {
			Element element = (Element) iterator.next();
			if(element.hasAttr(ATTR_ID) || element.hasAttr(ATTR_NAME)){
				String id = element.attr(ATTR_ID);
				String name = element.attr(ATTR_NAME);
				// jsoup's attr returns an empty string for a missing attribute, so this covers
				// elements that have only a name.
				if(id == null || id.equals("")) id = name;
				data.put(id, element.attr(ATTR_VALUE));
			}
		}
		Elements as_select = form.getElementsByTag(TAG_SELECT);
		for (Iterator iterator = as_select.iterator(); iterator.hasNext();) {
			Element element = (Element) iterator.next();
			if(element.hasAttr(ATTR_ID) || element.hasAttr(ATTR_NAME)){
				String id = element.attr(ATTR_ID);
				String name = element.attr(ATTR_NAME);
				if(id == null || id.equals("")) id = name;
				// With no option marked selected, the first option is used, e.g. <select
				// name="a"><option value="1">One</option></select> gives a=1; an option without a
				// value attribute contributes its text.
				Element option = element.select("option[selected]").first();
				if(option == null) option = element.select("option").first();
				data.put(id, option == null ? "" : (option.hasAttr(ATTR_VALUE) ? option.attr(ATTR_VALUE) : option.text()));
			}
		}
		return data;
	}
	
	public static Document visit(String url, int timeout, Map<String, String> datas, Map<String, String> cookies, Method method) throws Exception{
		Connection conn = Jsoup.connect(url);
		// Zero or negative keeps jsoup's default timeout.
		if(timeout > 0){
			conn.timeout(timeout);
		}
		if(datas != null && datas.size() > 0){
			conn.data(datas);
		}
		if(cookies != null && cookies.size() > 0){
			conn.cookies(cookies);
		}
		// Null is treated as GET with redirects followed; methods other than GET or POST leave
		// jsoup's default method in place.
		if(method == null || method == Method.GET){
			conn.method(Method.GET).followRedirects(true);
		}else if(method == Method.POST){
			conn.method(Method.POST);
		}
		return conn.execute().parse();
	}
	
	public static Connection conn(String url, int timeout, Map<String, String> datas, Map<String, String> cookies, Method method) throws Exception{
		Connection conn = Jsoup.connect(url);
		if(timeout > 0){
			conn.timeout(timeout);
		}
		if(datas != null && datas.size() > 0){
			conn.data(datas);
		}
		if(cookies != null && cookies.size() > 0){
			conn.cookies(cookies);
		}
		if(method == null || method == Method.GET){
			conn.method(Method.GET).followRedirects(true);
		}else if(method == Method.POST){
			conn.method(Method.POST);
		}
		// Not executed, so callers can add settings before calling execute themselves.
		return conn;
	}
}
