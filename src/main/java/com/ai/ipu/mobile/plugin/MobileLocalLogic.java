/*
 * Runs locally configured business logic for page script. dataRequest maps an action code to a
 * class and method name in ServerDataConfig, creates the bean, and invokes the method reflectively
 * with the parameters plus an "action" entry. When called from script this runs on a background
 * thread and the result goes back through callback. openPage checks that the template exists, runs
 * its configured data action through BizManager, and has MobileUI open the template with that
 * data.
 */
package com.ai.ipu.mobile.plugin;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ai.ipu.mobile.frame.config.ServerPageConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.BeanManager;
import com.ai.ipu.mobile.util.BizManager;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ai.ipu.mobile.util.Messages;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

public class MobileLocalLogic extends Plugin {
	
	public MobileLocalLogic(IIpuMobile ipumobile) {
		super(ipumobile);
	}
	
	/**
	 * 获取页面数据
	 * <p>
	 * 参数1：数据接口编码<br>
	 * 参数2：数据接口参数
	 * </p>
	 * 
	 * @param params
	 * @throws Exception
	 */
	public void dataRequest(JSONArray params) throws Exception {
		final String dataAction = params.getString(0);
		final String data = params.getString(1);
		new IpuThread(dataAction) {
			@Override
			protected void execute() throws Exception {
				// When isNull accepts the data string, null is passed and the overload substitutes
				// an empty DataMap.
				Object obj = dataRequest(dataAction, isNull(data) ? null : new DataMap(data));
				MobileLocalLogic.this.callback(obj.toString());
			}
		}.start();
	}
	
	public Object dataRequest(String dataAction, IData data) throws Exception {
		String bo = ServerDataConfig.getActionClass(dataAction);
		String method = ServerDataConfig.getActionMethod(dataAction);
		
		// A missing class or method name for the action is reported through IpuMobileUtility.error
		// before any reflection.
		if (bo == null || method == null) {
			IpuMobileUtility.error(dataAction + "数据接口配置异常");
		}
		
		if (data == null) {
			data = new DataMap();
		}
		// Lets the invoked method see which action called it; any caller-supplied "action" key is
		// overwritten.
		data.put("action", dataAction);
		
		Class<?> boClass = Class.forName(bo);
		Object boObj = BeanManager.createBean(boClass);
		// The target method must accept exactly one IData argument.
		return ReflectUtil.invokeMethod(boClass,boObj,method,new Object[]{data},new Class<?>[]{IData.class});
	}
	
	/**
	 * 打开页面
	 * 
	 * @param params
	 * @throws Exception
	 */
	public void openPage(JSONArray params) throws Exception {
		String templateName = params.getString(0);
		String xData = params.getString(1);
		openPage(templateName, isNull(xData) ? null : new DataMap(xData));
	}
	
	/**
	 * 打开页面
	 * 
	 * @param templateName
	 * @param xData
	 * @throws Exception
	 */
	public void openPage(String templateName, IData xData) throws Exception {

		if (isNull(ServerPageConfig.getTemplate(templateName))) {
			IpuMobileUtility.error(Messages.NO_TEMPLATE);
		}
		
		String xDataAction = ServerPageConfig.getData(templateName);
		IData data = BizManager.execute(ipumobile, xDataAction, xData);
		ipumobile.getPluginManager().getPlugin(MobileUI.class).openTemplate(templateName, data, true);
	}
}
