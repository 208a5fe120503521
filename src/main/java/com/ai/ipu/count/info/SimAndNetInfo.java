/*
 * Wraps the platform TelephonyManager and the network utility to report SIM, carrier and
 * connection details for the counting payloads. A holder class creates one shared instance lazily.
 * Each getInstance call refreshes its context and TelephonyManager from IpuCount before returning
 * it, so IpuCount must already have a context. Most getters return the platform value directly;
 * getTel and getOpetatorInfo substitute fixed fallback text.
 */
package com.ai.ipu.count.info;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.mobile.net.NetInfoUtil;

/**
 * SIM卡信息及网络使用类型信息
 *
 */
public class SimAndNetInfo {

    /**
     * Replaced on every getInstance call; getNetType passes it to NetInfoUtil.
     */
    private Context context;

    private TelephonyManager telmanager;

    /**
     * Holder idiom: the class loader creates the instance on first access to this nested class,
     * once per class loading.
     */
    private static class SimInfoInstance {
        private static SimAndNetInfo instance = new SimAndNetInfo();
    }

    private SimAndNetInfo() {
    }

    /**
     * If IpuCount has no context yet, the getSystemService call throws a NullPointerException.
     */
    public static SimAndNetInfo getInstance() {
        SimAndNetInfo inst = SimAndNetInfo.SimInfoInstance.instance;
        inst.context = IpuCount.getContext();
        inst.telmanager = (TelephonyManager) inst.context.getSystemService(Context.TELEPHONY_SERVICE);
        return inst;
    }

    /**
     * 获取手机的IMSI号
     *
     * @return imsi
     */
    public String getImsi() {
        return telmanager.getSubscriberId();
    }

    /**
     * 获取手机的电话号码
     *
     * @return num
     */
    public String getTel() {
        // Returns fixed fallback text instead of null when the platform has no line number.
        return telmanager.getLine1Number() != null ? telmanager.getLine1Number() : "无";
    }

    /**
     * 获取SIM卡的运营商代码
     *
     * @return operator
     */
    public String getSimOperator() {
        return telmanager.getSimOperator();
    }

    /**
     * 获取SIM卡运营商名
     *
     * @return name
     */
    public String getSimOperatorName() {
        return telmanager.getSimOperatorName();
    }

    /**
     * 获取手机的运营商代码
     *
     * @return operator
     */
    public String getNetWorkOperator() {
        return telmanager.getNetworkOperator();
    }

    /**
     * 获取手机的运营商名
     *
     * @return name
     */
    public String getNetWorkOperatorName() {
        return telmanager.getNetworkOperatorName();
    }

    /**
     * 判断手机的运营商
     *
     * @return operator
     */
    public String getOpetatorInfo() {
        // Compares the subscriber ID's leading digits with fixed prefixes, two of which map to the
        // same name. A null ID and an unmatched prefix both give the same fallback text.
        String providerName = null;
        String subscriberId = telmanager.getSubscriberId();
        if (subscriberId == null) {
            providerName = "无法查询运营商信息";
        } else if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
            providerName = "中国移动";
        } else if (subscriberId.startsWith("46001")) {
            providerName = "中国联通";
        } else if (subscriberId.startsWith("46003")) {
            providerName = "中国电信";
        } else {
            providerName = "无法查询运营商信息";
        }
        return providerName;
    }

    /**
     * 获取连接的网络类型
     *
     * @return type
     */
    public String getNetType() {
        // Converts the type reported by NetInfoUtil for the stored context into its string form.
        return NetInfoUtil.getNetType(context).getType().toString();
    }

    /**
     * 获取联网方式
     *
     * @return
     */
    public String getSimAndNetInfo() {
        // Joins three values with "###", giving "a###b###c"; a null part appears as the text
        // "null" because of string concatenation.
        String simAndNetInfo = getNetType() + "###" + getNetWorkOperatorName() + "###" + getSimOperatorName();
        return simAndNetInfo;
    }
}
