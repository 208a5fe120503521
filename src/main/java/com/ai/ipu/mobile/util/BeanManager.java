/*
 * Caches one instance per class name, created through the no-argument constructor on the first
 * request and returned from the map afterwards. Before creating an instance,
 * ClassManager.checkExistField rejects any class whose hierarchy declares a non-final field.
 */
package com.ai.ipu.mobile.util;

import java.util.HashMap;
import java.util.Map;

/**
 * bean工厂管理
 */
public class BeanManager {

    /** 全局beans **/
    private static Map<String, Object> beans = new HashMap<>();

    private BeanManager(){
        // Any call, including one made through reflection, throws, so no instance of BeanManager
        // can exist.
        throw new IpuMobileException("BeanManager无法被实例化");
    }

    /**
     * 创建Bean
     *
     * @param clazz
     * @param <Type>
     * @return
     * @throws Exception
     */
    public static <Type> Type createBean(Class<Type> clazz) throws Exception {
        String canName = clazz.getName();
        if (beans.containsKey(canName)) {
            return (Type) beans.get(canName);
        }

        if (ClassManager.checkExistField(clazz)) {
            // error always throws, so such a class is never instantiated or cached. Both catch
            // branches below likewise throw an IpuMobileException.
            IpuMobileUtility.error(clazz.getName() + "存在可修改全局变量,无法被实例化");
        }
        try {
            Type bean = clazz.newInstance();
            beans.put(canName, bean);
            return bean;
        } catch (java.lang.InstantiationException e) {
            IpuMobileUtility.error("无法创建服务实例[" + canName + "]", e);
        } catch (IllegalAccessException e) {
            IpuMobileUtility.error("服务实例访问异常[" + canName + "]", e);
        }

        return null;
    }
}
