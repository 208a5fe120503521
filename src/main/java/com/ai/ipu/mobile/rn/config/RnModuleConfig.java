/*
 * Maps module names to a plugin class and method name read from assets/rn-plugin.xml. The ACTION
 * entries are parsed, keyed by their upper-cased name attribute, and stored in MobileCache under a
 * fixed key, so later lookups skip parsing. The static getters reach this map through a lazily
 * created single instance.
 */
package com.ai.ipu.mobile.rn.config;

import com.ai.ipu.mobile.common.MobileCache;
import com.ai.ipu.mobile.util.xml.MobileXML;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RnModuleConfig
{

	private static final String XML_FILE_PATH = "assets/rn-plugin.xml";

	private static RnModuleConfig sRnModuleConfig;
	
	private static final String CACHE_ACTION = "RN_CACHE_ACTION";
	
	private final static String ACTION_PATH = "ACTIONS/ACTION";
	
	private final static String ATTR_NAME = "name";
	
	private final static String ATTR_CLASS = "class";
	
	private final static String ATTR_METHOD = "method";
	
	private static RnModuleConfig getInstance()
	{
		if (sRnModuleConfig == null)
		{
			synchronized (RnModuleConfig.class)
			{
				if (sRnModuleConfig == null)
				{
					sRnModuleConfig = new RnModuleConfig();
				}
			}
		}
		return sRnModuleConfig;
	}

	private Map<?, Map> getConfigMap()
	{
		// The cache is consulted first. If the entry has been removed, the XML is parsed again and
		// the result is stored again.
		Object caches = MobileCache.getInstance().get(CACHE_ACTION);
		if (caches != null)
		{
			return (Map<?, Map>) caches;
		}
		else
		{
			MobileXML xml = new MobileXML(XML_FILE_PATH);
			Map<String, Object> configuration = xml.getConfig();
			List<Map> actions = (List<Map>) configuration.get(ACTION_PATH);
			caches = transActions(actions);
			MobileCache.getInstance().put(CACHE_ACTION, caches);
			return (Map<?, Map>) caches;
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Map transActions(List<Map> actions)
	{
		Map result = new HashMap();
		for(Map action : actions)
		{
			// Keys are upper-cased, so name "camera" becomes "CAMERA", and callers must pass
			// upper-case names, as IpuRnModule.execute does. A later entry with the same
			// upper-cased name replaces an earlier one.
			result.put(action.get(ATTR_NAME).toString().toUpperCase(), action);
		}
		return result;
	}

	public static String getModuleClass(String module)
	{
		@SuppressWarnings("unchecked")
		Map<String, String> moduleProxy = getInstance().getConfigMap().get(module);
		// An unknown module returns null here rather than throwing.
		if (moduleProxy != null)
		{
			return moduleProxy.get(ATTR_CLASS).toString();
		}
		return null;
	}
	
	public static String getModuleMethod(String module)
	{
		@SuppressWarnings("unchecked")
		Map<String, String> moduleProxy = getInstance().getConfigMap().get(module);
		if (moduleProxy != null)
		{
			return moduleProxy.get(ATTR_METHOD).toString();
		}
		return null;
	}
	
}
