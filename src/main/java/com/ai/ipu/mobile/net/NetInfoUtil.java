/*
 * Reads the Android connectivity service to report whether the device is online and, if so, over
 * which kind of link. getNetStateType turns the active network info into a NetState. getNetType
 * calls it first and classifies the link only when the state is NET_CONNECTED. Wi-Fi is checked
 * before the mobile subtype, so a connected Wi-Fi network wins over cellular data.
 */
package com.ai.ipu.mobile.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetInfoUtil {

    /**
     * 获取网络状态枚举
     */
    public static NetState getNetStateType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return NetState.NET_NONE;
        }

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network, or one reported as unavailable, counts as offline.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return NetState.NET_NONE;
        }

        if (networkInfo.isConnected()) {
            return NetState.NET_CONNECTED;
        }
        // isConnected is tested first, so NET_CONNECTING covers only a network that is connecting
        // but not yet connected; anything else falls through to NET_NONE.
        if (networkInfo.isConnectedOrConnecting()) {
            return NetState.NET_CONNECTING;
        }
        return NetState.NET_NONE;
    }

    /**
     * 获取当前网络类型
     */
    public static NetType getNetType(Context context) {
        NetType netType;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetState netState = getNetStateType(context);
        // Both NET_CONNECTING and NET_NONE lead to NET_NONE here, and this method never returns
        // NET_UNKONWN.
        if (NetState.NET_CONNECTED == netState) {
            // WIFI
            NetworkInfo networkINfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkINfo != null && networkINfo.getState() == NetworkInfo.State.CONNECTED) {
                netType = NetType.NET_WIFI;
            } else {
                // On the cellular path the subtype constant of the active network picks the
                // generation; for example NETWORK_TYPE_LTE gives NET_4G and NETWORK_TYPE_EDGE
                // gives NET_2G.
                NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
                int subType = activeInfo.getSubtype();
                String subTypeName = activeInfo.getSubtypeName();
                switch (subType) {
                    // 3g
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        netType = NetType.NET_3G;
                        break;
                    //4G
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = NetType.NET_4G;
                        break;
                    // 2G
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = NetType.NET_2G;
                        break;
                    default:
                        // Subtypes not listed above are matched by name: TD-SCDMA, WCDMA or
                        // CDMA2000 count as 3G, and any other name gives the generic NET_MOBILE.
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA") || subTypeName.equalsIgnoreCase("CDMA2000")) {
                            netType = NetType.NET_3G;
                        } else {
                            netType = NetType.NET_MOBILE;
                        }
                }
            }
        } else {
            return NetType.NET_NONE;
        }
        return netType;
    }

    /**
     * 网络状态枚举
     */
    public enum NetState {
        /**
         * Each state carries an int code from getType: 0 for none, 1 for connecting and 2 for
         * connected.
         */
        NET_NONE(0), NET_CONNECTING(1), NET_CONNECTED(2);

        private int type;

        private NetState(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 网络类型枚举
     */
    public enum NetType {
        /**
         * getType gives each type's lowercase label, such as "wifi", or "unconnected" for
         * NET_NONE.
         */
        NET_2G("2g"), NET_3G("3g"),NET_4G("4g"), NET_WIFI("wifi"), NET_MOBILE("mobile"), NET_UNKONWN("unkown"), NET_NONE("unconnected");

        private String type;

        private NetType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
