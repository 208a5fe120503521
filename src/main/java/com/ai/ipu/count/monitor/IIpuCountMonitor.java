package com.ai.ipu.count.monitor;

import java.lang.reflect.Method;

/**
 * 功能描述：AOP接口
 */
public interface IIpuCountMonitor {

	/**
	 * beforeAdvice: 前置通知
	 * @param method 方法对象
	 * @param args 参数
	 * @return void    返回类型
	 */
	public static final String BEFORE_ADVICE = "beforeAdvice";
	/**
	 * Each *_ADVICE constant must equal the name of the method below it, because IpuCountDynaProxy
	 * looks the advice up by that string; renaming a method without its constant stops that advice
	 * from running.
	 */
	void beforeAdvice(Method method,Object[] args);
	
	/**
	 * afterReturnAdvice: 后返回通知
	 * @param method 方法对象
	 * @param args 参数
	 * @return void    返回类型
	 */
	public static final String AFTER_RETURN_ADVICE = "afterReturnAdvice";
	void afterReturnAdvice(Method method,Object[] args);
	
	/**
	 * afterThrowAdvice: 抛出异常通知
	 * @param method 方法对象
	 * @param args 参数
	 * @param throwable 异常对象
	 * @return void    返回类型
	 */
	public static final String AFTER_THROW_ADVICE = "afterThrowAdvice";
	void afterThrowAdvice(Method method,Object[] args,Throwable throwable);
	
	/**
	 * afterAdvice: 后置通知
	 * @param method 方法对象
	 * @param args 参数
	 * @return void    返回类型
	 */
	public static final String AFTER_ADVICE = "afterAdvice";
	void afterAdvice(Method method,Object[] args);
}
