/*
 * Builds the JSON payload strings that the counting module reports, with one builder per event
 * type: start, heartbeat, plugin, data request, page view, crash and custom. Each builder creates
 * a fresh JSONObject and writes an eventType taken from ReportType. It then chains the add*
 * helpers, which read device, SIM/network, app and location data from singletons, write it into
 * the same object and return it. Every payload carries the process-wide startId and its own
 * sendTime. Values that isNull judges missing are written as JSONObject.NULL, so the keys are
 * present even when the data is absent.
 */
package com.ai.ipu.count.info;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.util.LocateInfoUtil;
import com.ai.ipu.count.util.MobileFileUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IpuCountReport {
    /**
     * Identifier shared by every payload built in this process; it is created on first use and
     * kept for as long as the class stays loaded.
     */
    private static String startId;

    private IpuCountReport() {
        throw new IllegalStateException("IpuCountReport class");
    }

    /**
     * Lazily turns a random UUID into 32 hex characters by stripping the dashes. Later calls
     * return the same value, because the field is only filled when isNull reports it missing.
     */
    private static String getStartId() {
        if (isNull(startId)) {
            startId = UUID.randomUUID().toString();
            startId = startId.replace("-", "");
        }
        return startId;
    }


    /**
     * 设备基本信息
     *
     * @return JSONObject
     */
    public static JSONObject addBaseInfo(JSONObject jsonObject) {
        // Adds the fields that every event carries. Both values are read before the try, and only
        // JSONException is caught below, so other failures from the info singletons reach the
        // caller.
        String deviceId = DeviceInfo.getInstance().getUUID();
        String appId = AppInfo.getInstance().getPackageName();
        try {
            jsonObject.put("startId", getStartId());
            jsonObject.put("deviceId", isNull(deviceId) ? JSONObject.NULL : deviceId);
            jsonObject.put("appId", isNull(appId) ? JSONObject.NULL : appId);
            // sendTime is taken at build time, so two payloads from one run share startId but
            // differ in sendTime.
            jsonObject.put("sendTime", IpuCount.currentTime());
        } catch (JSONException e) {
            IpuMobileLog.e("IpuCountReport", e.getMessage(), e);
        }
        return jsonObject;
    }

    /**
     * 本次启动周期内不变的字段
     *
     * @param jsonObject jsonObject
     * @return jsonObject
     */
    public static JSONObject addNoStatusDeviceInfo(JSONObject jsonObject) {
        // Adds fields expected to stay the same during one launch, each normalised through isNull.
        // If any put throws, the later keys are skipped and the partly filled object is still
        // returned.
        try {
            String platform = DeviceInfo.getInstance().getPlatForm();
            jsonObject.put("platform", isNull(platform) ? JSONObject.NULL : platform);
            String imei = DeviceInfo.getInstance().getImei();
            jsonObject.put("imei", isNull(imei) ? JSONObject.NULL : imei);
            String simNumber = "";
            jsonObject.put("simNumber", isNull(simNumber) ? JSONObject.NULL : simNumber);
            String imsi = DeviceInfo.getInstance().getImsi();
            jsonObject.put("imsi", isNull(imsi) ? JSONObject.NULL : imsi);
            String osVersion = DeviceInfo.getInstance().getOSVersion();
            jsonObject.put("osVersion", isNull(osVersion) ? JSONObject.NULL : osVersion);
            String timeZoneId = DeviceInfo.getInstance().getTimezone();
            jsonObject.put("timeZoneId", isNull(timeZoneId) ? JSONObject.NULL : timeZoneId);
            String deviceModel = DeviceInfo.getInstance().getModel();
            jsonObject.put("model", isNull(deviceModel) ? JSONObject.NULL : deviceModel);
            String deviceManufacturer = DeviceInfo.getInstance().getManufacturer();
            jsonObject.put("manufacturer", isNull(deviceManufacturer) ? JSONObject.NULL : deviceManufacturer);
            String deviceBrand = DeviceInfo.getInstance().getBrand();
            jsonObject.put("brand", isNull(deviceBrand) ? JSONObject.NULL : deviceBrand);
            String deviceName = DeviceInfo.getInstance().getDeviceName();
            jsonObject.put("deviceName", isNull(deviceName) ? JSONObject.NULL : deviceName);
            String screenSize = DeviceInfo.getInstance().getScreenSize();
            jsonObject.put("screenSize", isNull(screenSize) ? JSONObject.NULL : screenSize);
            String screenDpi = DeviceInfo.getInstance().getScreenDpi();
            jsonObject.put("screenDpi", isNull(screenDpi) ? JSONObject.NULL : screenDpi);
            // This is the SIM's operator name; addDeviceInfo writes the network operator under a
            // separate key.
            String simOperatorName = SimAndNetInfo.getInstance().getSimOperatorName();
            jsonObject.put("simOperator", isNull(simOperatorName) ? JSONObject.NULL : simOperatorName);
            String mac = DeviceInfo.getInstance().getMAC();
            jsonObject.put("mac", isNull(mac) ? JSONObject.NULL : mac);
        } catch (JSONException e) {
            IpuMobileLog.e("IpuCountReport", e.getMessage(), e);
        }
        return jsonObject;
    }

    /**
     * 状态或可变化的信息
     *
     * @param jsonObject jsonObject
     * @return jsonObject
     */
    public static JSONObject addDeviceInfo(JSONObject jsonObject) {
        //获取ip地址相关信息
        try {
            // Adds values that can change during a run. The location step after the catch runs
            // even if a put here threw, so location data can appear without the network fields.
            String ipv4 = DeviceInfo.getInstance().getIPV4();
            jsonObject.put("ipv4", isNull(ipv4) ? JSONObject.NULL : ipv4);
            String ipv6 = DeviceInfo.getInstance().getIPV6();
            jsonObject.put("ipv6", isNull(ipv6) ? JSONObject.NULL : ipv6);
            String netType = SimAndNetInfo.getInstance().getNetType();
            jsonObject.put("netType", isNull(netType) ? JSONObject.NULL : netType);
            String netOperator = SimAndNetInfo.getInstance().getNetWorkOperatorName();
            jsonObject.put("netOperator", isNull(netOperator) ? JSONObject.NULL : netOperator);
        } catch (JSONException e) {
            IpuMobileLog.e("IpuCountReport", e.getMessage(), e);
        }
        // 获取位置信息
        return LocateInfoUtil.getInstance().addLocationInfo(jsonObject);
    }

    /**
     * 应用信息
     *
     * @param jsonObject jsonObject
     * @return jsonObject
     */
    public static JSONObject addAppInfo(JSONObject jsonObject) {
        // Adds the app identity fields; only the start and crash payloads include them.
        try {
            String appName = AppInfo.getInstance().getAppName();
            String appVersion = AppInfo.getInstance().getAppVersion();
            String sdkVersion = AppInfo.getInstance().getSdkVersion();
            jsonObject.put("appName", isNull(appName) ? JSONObject.NULL : appName);
            jsonObject.put("appVersion", isNull(appVersion) ? JSONObject.NULL : appVersion);
            jsonObject.put("sdkVersion", isNull(sdkVersion) ? JSONObject.NULL : sdkVersion);
        } catch (JSONException e) {
            IpuMobileLog.e("IpuCountReport", e.getMessage(), e);
        }
        return jsonObject;
    }

    /**
     * Adds the runtime state used only by crash payloads. The numbers are boxed before isNull, and
     * a boxed number's text is never empty or "null", so ramCurrent, ramTotal, batteryLevel and
     * isRooted are always written as numbers.
     */
    public static JSONObject addCrashData(JSONObject jsonObject) {
        try {
            String cpu = DeviceInfo.getInstance().getCpu();
            String openGl = DeviceInfo.getInstance().getOpenGL();
            double ramCurrent = DeviceInfo.getInstance().getRamCurrent();
            double ramTotal = DeviceInfo.getInstance().getRamTotal();
            double batteryLevel = DeviceInfo.getInstance().getBatteryLevel();
            String runTime = DeviceInfo.getInstance().getRunningTime();
            int isRoot = DeviceInfo.getInstance().isRooted();
            jsonObject.put("cpu", isNull(cpu) ? JSONObject.NULL : cpu);
            jsonObject.put("openGl", isNull(openGl) ? JSONObject.NULL : openGl);
            jsonObject.put("ramCurrent", isNull(ramCurrent) ? JSONObject.NULL : ramCurrent);
            jsonObject.put("ramTotal", isNull(ramTotal) ? JSONObject.NULL : ramTotal);
            jsonObject.put("batteryLevel", isNull(batteryLevel) ? JSONObject.NULL : batteryLevel);
            jsonObject.put("runTime", isNull(runTime) ? JSONObject.NULL : runTime);
            jsonObject.put("isRooted", isNull(isRoot) ? JSONObject.NULL : isRoot);
        } catch (JSONException e) {
            IpuMobileLog.e("IpuCountReport", e.getMessage(), e);
        }
        return jsonObject;
    }

    /**
     * Builds the start payload from the base, app, fixed-device and changing-device fields, then
     * adds status and the exception details. Putting a key again replaces its earlier value, so
     * status and the exception keys reflect the arguments.
     */
    public static String getOperInfo(int status, Throwable tr) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("eventType", ReportType.START);
            ret = addBaseInfo(ret);
            ret = addAppInfo(ret);
            ret = addNoStatusDeviceInfo(ret);
            ret = addDeviceInfo(ret);
            ret.put("status", status);
            ret = addExceptionInfo(ret, tr);
        } catch (JSONException e) {
            IpuMobileLog.e("IpuCountReport", e.getMessage(), e);
        }
        return ret.toString();
    }

    /**
     * Smallest payload: the event type, the caller's interval and the base fields only.
     */
    public static String getHeartBeatInfo(int interval) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventType", ReportType.HEARTBEAT);
            jsonObject.put("interval", interval);
            jsonObject = addBaseInfo(jsonObject);
        } catch (JSONException e) {
            IpuMobileLog.e("IpuCountReport", e.getMessage(), e);
        }
        return jsonObject.toString();
    }

    /**
     * Plugin call payload; startTime and duration are written as given. With tr null, the three
     * exception keys become JSONObject.NULL.
     */
    public static String getPluginInfo(long startTime, long duration, String pluginAction, String lastPluginAction, int status, Throwable tr) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventType", ReportType.PLUGIN);
            jsonObject = addBaseInfo(jsonObject);
            jsonObject.put("startTime", startTime);
            jsonObject.put("duration", duration);
            jsonObject.put("pluginAction", isNull(pluginAction) ? JSONObject.NULL : pluginAction);
            jsonObject.put("lastPluginAction", isNull(lastPluginAction) ? JSONObject.NULL : lastPluginAction);
            jsonObject.put("status", status);
            jsonObject = addExceptionInfo(jsonObject, tr);
        } catch (JSONException e) {
            IpuMobileLog.e("IpuCountReport", e.getMessage(), e);
        }
        return jsonObject.toString();
    }

    /**
     * Same layout as getPluginInfo, with dataAction, param and lastDataAction in place of the
     * plugin action keys.
     */
    public static String getDataRequestInfo(long startTime, long duration, String dataAction, String param, String lastDataAction, int status, Throwable tr) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventType", ReportType.DATA);
            jsonObject = addBaseInfo(jsonObject);
            jsonObject.put("startTime", startTime);
            jsonObject.put("duration", duration);
            jsonObject.put("dataAction", isNull(dataAction) ? JSONObject.NULL : dataAction);
            jsonObject.put("param", isNull(param) ? JSONObject.NULL : param);
            jsonObject.put("lastDataAction", isNull(lastDataAction) ? JSONObject.NULL : lastDataAction);
            jsonObject.put("status", status);
            jsonObject = addExceptionInfo(jsonObject, tr);
        } catch (JSONException e) {
            IpuMobileLog.e("IpuCountReport", e.getMessage(), e);
        }
        return jsonObject.toString();
    }

    /**
     * Page view payload, built like getDataRequestInfo but with the page action keys.
     */
    public static String getPageInfo(long startTime, long duration, String pageAction, String param, String lastPageAction, int status, Throwable tr) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventType", ReportType.PAGE);
            jsonObject = addBaseInfo(jsonObject);
            jsonObject.put("startTime", startTime);
            jsonObject.put("duration", duration);
            jsonObject.put("pageAction", isNull(pageAction) ? JSONObject.NULL : pageAction);
            jsonObject.put("param", isNull(param) ? JSONObject.NULL : param);
            jsonObject.put("lastPageAction", isNull(lastPageAction) ? JSONObject.NULL : lastPageAction);
            jsonObject.put("status", status);
            jsonObject = addExceptionInfo(jsonObject, tr);
        } catch (JSONException e) {
            IpuMobileLog.e("IpuCountReport", e.getMessage(), e);
        }
        return jsonObject.toString();
    }

    /**
     * Crash payload with the widest field set: the start payload's device and app fields without
     * status or exception keys, plus addCrashData and the crash details below. A null e leaves
     * crashClass, crashMethod and crashMessage as JSONObject.NULL.
     */
    public static String getCrashInfo(Throwable e, String crashInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventType", ReportType.CRASH);
            jsonObject = addBaseInfo(jsonObject);
            jsonObject = addAppInfo(jsonObject);
            jsonObject = addNoStatusDeviceInfo(jsonObject);
            jsonObject = addDeviceInfo(jsonObject);
            jsonObject = addCrashData(jsonObject);

            // Class.toString adds a kind prefix, so a NullPointerException gives "class
            // java.lang.NullPointerException", while addExceptionInfo uses getName without the
            // prefix.
            String className = e==null?null:e.getClass().toString();
            // Takes the method of the first frame recorded in the stack trace.
            String crashMethod = e==null?null:e.getStackTrace()[0].getMethodName();
            String crashMessage = e==null?null:e.getMessage();

            jsonObject.put("crashClass", isNull(className) ? JSONObject.NULL : className);
            jsonObject.put("crashMethod", isNull(crashMethod) ? JSONObject.NULL : crashMethod);
            jsonObject.put("crashMessage", isNull(crashMessage) ? JSONObject.NULL : crashMessage);
            jsonObject.put("crashInfo", isNull(crashInfo) ? JSONObject.NULL : crashInfo);
        } catch (JSONException je) {
            IpuMobileLog.e("IpuCountReport", je.getMessage(), je);
        }
        return jsonObject.toString();
    }

    /**
     * Custom events carry a caller-chosen subType and content next to the base fields.
     * getReportFileName has no branch for CUSTOM, so it maps to the default file name.
     */
    public static String getCustomInfo(String subType, String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventType", ReportType.CUSTOM);
            jsonObject.put("subType", isNull(subType) ? JSONObject.NULL : subType);
            jsonObject = addBaseInfo(jsonObject);
            jsonObject.put("content", isNull(content) ? JSONObject.NULL : content);
        } catch (JSONException e) {
            IpuMobileLog.e("IpuCountReport", e.getMessage(), e);
        }
        return jsonObject.toString();
    }

    /**
     * Records the throwable's class name, plus the class and method of its first stack frame,
     * which can differ from the throwable's own class. Unlike the other builders, a put failure
     * here is printed to standard error rather than sent to IpuMobileLog.
     */
    private static JSONObject addExceptionInfo(JSONObject jsonObject, Throwable tr) {
        String exceptionName = null;
        String exceptionClass = null;
        String exceptionMethod = null;
        if (tr != null) {
            exceptionName = tr.getClass().getName();
            StackTraceElement[] strArray = tr.getStackTrace();
            exceptionClass = strArray[0].getClassName();
            exceptionMethod = strArray[0].getMethodName();
        }
        try {
            jsonObject.put("exceptionName", isNull(exceptionName) ? JSONObject.NULL : exceptionName);
            jsonObject.put("exceptionClass", isNull(exceptionClass) ? JSONObject.NULL : exceptionClass);
            jsonObject.put("exceptionMethod", isNull(exceptionMethod) ? JSONObject.NULL : exceptionMethod);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Event type names written into the eventType key, plus helpers for the files where logged
     * payloads are kept.
     */
    public static class ReportType {
        public static final String START = "AppStart";
        public static final String HEARTBEAT = "AppHeartBeat";
        public static final String PLUGIN = "AppPlugin";
        public static final String DATA = "AppData";
        public static final String PAGE = "AppPageView";
        public static final String CRASH = "AppCrash";
        public static final String CUSTOM = "AppCustom";

        /**
         * Maps an event type to a log file name; for example, "AppPageView" gives
         * "PAGE_COUNT_LOG". CUSTOM, null or any unknown value falls through to "COUNT_LOG".
         */
        public static String getReportFileName(String eventType) {
            String ret = "COUNT_LOG";
            if (START.equals(eventType)) {
                ret = "START_LOG";
            } else if (HEARTBEAT.equals(eventType)) {
                ret = "HEARTBEAT_COUNT_LOG";
            } else if (PLUGIN.equals(eventType)) {
                ret = "PLUGIN_COUNT_LOG";
            } else if (DATA.equals(eventType)) {
                ret = "DATA_COUNT_LOG";
            } else if (PAGE.equals(eventType)) {
                ret = "PAGE_COUNT_LOG";
            } else if (CRASH.equals(eventType)) {
                ret = "CRASH_COUNT_LOG";
            }
            return ret;
        }

        /**
         * Lists the file names in the sandbox folder named "IpuCount".
         */
        public static String[] getLogFiles() throws IOException {
            // 缓存日志
            String logPath = MobileFileUtil.getInstance().getDirectionInSandbox("IpuCount");
            // 先查文件夹下有几个文件
            File dir = new File(logPath);
            // File.list returns null rather than an empty array when the path is not a directory
            // or cannot be read, so callers must check for null.
            return dir.list();
        }
    }

    /**
     * Treats null, the empty string and the literal text "null" as missing, testing toString so
     * any object can be checked. For example, a String "null" returned by a platform call becomes
     * JSONObject.NULL in the payload.
     */
    public static boolean isNull(Object o) {
        return o == null || "null".equals(o.toString()) || "".equals(o.toString());
    }
}
