package com.ai.ipu.mobile.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.util.IpuMobileException;

import java.security.Key;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static helpers for reading and writing named SharedPreferences files,
 * optionally DES-encrypting the stored values.
 */
public class SharedPrefUtil {
	
	/**
	 * 获取单个变量值
	 * 
	 * @param name 默认的变量
	 * @param key 默认变量名
	 * @return 默认变量值
	 */
	public static String get(String name, String key) {
		return get(name, key, "");
	}
	
	/**
	 * 获取单个变量值
	 * 
	 * @param name  默认的变量
	 * @param key   默认变量名
	 * @param value 默认变量值
	 * @return 默认变量值
	 */
	public static String get(String name, String key, String value) {
		Context ctx = ApplicationManager.getContext();
		SharedPreferences sharedPref = ctx.getSharedPreferences(name, 0);
		
		return sharedPref.getString(key, value);
	}
	
	/**
	 * 获取单个加密变量值
	 * 
	 * @param name  默认的变量
	 * @param key   默认变量名
	 * @param value 默认变量值
	 * @param ck    秘钥
	 * @return 默认变量值
	 */
	public static String get(String name, String key, String value, Key ck) throws Exception {
		Context ctx = ApplicationManager.getContext();
		SharedPreferences sharedPref = ctx.getSharedPreferences(name, 0);
		
		return DES.decryptString(ck, sharedPref.getString(key, value));
	}
	
	/**
	 * 获取默认变量下的多个变量值
	 * 
	 * @param name	默认的变量
	 * @param keys	默认变量名列表
	 * @return 默认变量值列表
	 */
	public static Map<String, Object> get(String name, String[] keys) {
		Context ctx = ApplicationManager.getContext();
		SharedPreferences sharedPref = ctx.getSharedPreferences(name, 0);
		Map<String, Object> ret = new HashMap<String, Object>();
		for (String key : keys) {
			ret.put(key, sharedPref.getString(key, ""));
		}
		
		return ret;
	}
	
	/**
	 * 获取默认变量下的多个变量值
	 * 
	 * @param name	默认的变量
	 * @param keys	默认变量名列表
	 * @return 默认变量值列表
	 */
	public static Map<String, Object> get(String name, JSONArray keys) throws JSONException {
		Context ctx = ApplicationManager.getContext();
		SharedPreferences sharedPref = ctx.getSharedPreferences(name, 0);
		Map<String, Object> ret = new HashMap<String, Object>();
		
		int len = keys.length();
		for (int i = 0; i < len; i++) {
			String key = keys.getString(i);
			ret.put(key, sharedPref.getString(key, ""));
		}
		
		return ret;
	}
	
	/**
	 * 获取默认变量下的多个加密变量值
	 * 
	 * @param name	默认的变量
	 * @param keys	默认变量名列表
	 * @param ck	秘钥
	 * @return 默认变量值列表
	 */
	public static Map<String, Object> get(String name, JSONArray keys, Key ck) throws Exception {
		Context ctx = ApplicationManager.getContext();
		SharedPreferences sharedPref = ctx.getSharedPreferences(name, 0);
		Map<String, Object> ret = new HashMap<String, Object>();
		
		int len = keys.length();
		for (int i = 0; i < len; i++) {
			String key = keys.getString(i);
			ret.put(key, DES.decryptString(ck, sharedPref.getString(key, "")));
		}
		
		return ret;
	}
	
	/**
	 * 获取默认变量及其下的所有变量
	 * 
	 * @param name  默认的变量
	 */
	public static Map<String, ?> getAll(String name) {
		Context ctx = ApplicationManager.getContext();
		SharedPreferences sharedPref = ctx.getSharedPreferences(name, 0);
		return sharedPref.getAll();
	}
	
	/**
	 * 设置单个变量
	 * 
	 * @param name	默认的变量
	 * @param key	默认的变量名
	 * @param value	默认的变量值
	 */
	public static void put(String name, String key, Object value) {
		Context ctx = ApplicationManager.getContext();
		SharedPreferences sharedPref = ctx.getSharedPreferences(name, 0);
		Editor editor = sharedPref.edit();
		
		put(editor, key, value);
		
		editor.commit();
	}
	
	/**
	 * 设置单个加密变量
	 * 
	 * @param name	默认的变量
	 * @param key	默认的变量名
	 * @param value	默认的变量值
	 * @param ck	秘钥
	 */
	public static void put(String name, String key, Object value, Key ck) throws Exception {
		Context ctx = ApplicationManager.getContext();
		SharedPreferences sharedPref = ctx.getSharedPreferences(name, 0);
		Editor editor = sharedPref.edit();
		
		String strVal = DES.encryptString(ck, value.toString());
		
		put(editor, key, strVal);
		
		editor.commit();
	}
	
	/**
	 * 给默认变量设置多个变量
	 * 
	 * @param name 默认的变量
	 * @param properties 要设定的变量集合
	 */
	public static void put(String name, Map<String, ?> properties) {
		Context ctx = ApplicationManager.getContext();
		SharedPreferences sharedPref = ctx.getSharedPreferences(name, 0);
		Editor editor = sharedPref.edit();
		
		for (Object key : properties.keySet()) {
			put(editor, key.toString(), properties.get(key.toString()), false);
		}
		
		editor.commit();
	}
	
	/**
	 * 给默认变量设置多个加密变量
	 * 
	 * @param name	默认的变量
	 * @param properties	要设定的变量集合
	 * @param ck	秘钥
	 */
	public static void put(String name, Map<String, ?> properties, Key ck) throws Exception {
		Context ctx = ApplicationManager.getContext();
		SharedPreferences sharedPref = ctx.getSharedPreferences(name, 0);
		Editor editor = sharedPref.edit();
		
		for (Object key : properties.keySet()) {
			String value = DES.encryptString(ck, properties.get(key.toString()).toString());
			put(editor, key.toString(), value, true);
		}
		
		editor.commit();
	}
	
	private static void put(Editor editor, String key, Object value) {
		put(editor, key, value, true);
	}
	
	private static void put(Editor editor, String key, Object value, boolean throwNosupportException) {
		if (value instanceof String) {
			editor.putString(key, (String) value);
		}
		else if (value instanceof Integer) {
			editor.putInt(key, ((Integer) value).intValue());
		}
		else if (value instanceof Boolean) {
			editor.putBoolean(key, ((Boolean) value).booleanValue());
		}
		else if (value instanceof Long) {
			editor.putLong(key, ((Long) value).longValue());
		}
		else if (value instanceof Float) {
			editor.putFloat(key, ((Float) value).floatValue());
		}
		else if (throwNosupportException) {
			throw new IpuMobileException("SharedPrefHelper not support stored object");
		}
	}
	
	/**
	 * 删除单个变量名
	 * 
	 * @param name
	 *            默认的变量
	 * @param key
	 *            变量名
	 */
	public static void remove(String name, String key) {
		Context ctx = ApplicationManager.getContext();
		SharedPreferences sharedPref = ctx.getSharedPreferences(name, 0);
		Editor editor = sharedPref.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * 删除默认变量下的多个变量值
	 * 
	 * @param name
	 *            默认的变量
	 * @param keys
	 *            变量名数组
	 */
	public static void remove(String name, String[] keys) {
		Context ctx = ApplicationManager.getContext();
		SharedPreferences sharedPref = ctx.getSharedPreferences(name, 0);
		Editor editor = sharedPref.edit();
		
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}
	
	/**
	 * 删除默认变量下的多个变量值
	 * 
	 * @param name
	 *            默认的变量
	 * @param keys
	 *            变量名数组
	 */
	public static void remove(String name, JSONArray keys) throws JSONException {
		Context ctx = ApplicationManager.getContext();
		SharedPreferences sharedPref = ctx.getSharedPreferences(name, 0);
		Editor editor = sharedPref.edit();
		
		int len = keys.length();
		for (int i = 0; i < len; i++) {
			editor.remove(keys.getString(i));
		}
		editor.commit();
	}
	
	/**
	 * 清除默认变量的值及其下的所有变量
	 * 
	 * @param name
	 *            默认的变量
	 */
	public static void clear(String name) {
		Context ctx = ApplicationManager.getContext();
		SharedPreferences sharedPref = ctx.getSharedPreferences(name, 0);
		Editor editor = sharedPref.edit();
		editor.clear();
		editor.commit();
	}
	
}
