/*
 * An Application subclass holding a string map; the map is static, so every instance reads and
 * writes the same entries.
 */
package com.ai.mobile.im;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class PushApplication extends Application
{

	private static Map<String, String> cache;
	static
	{
		cache = new HashMap<String,String>();
	}

	public void set(String key, String value)
	{
		cache.put(key, value);
	}

	public String get(String key)
	{		
		return cache.get(key);
	}

}
