/*
 * Turns AMap location results and service error codes into text a caller can use.
 * getLocateResultStr copies either the fix fields or the error fields of an AMapLocation into a
 * DataMap, stamps it with the current time through formatUTC, and returns its string form;
 * MobileMap sends that string back to script callers. showerror maps an error code to a message by
 * throwing an AMapException that carries the message inside a try block and catching it at the
 * end, so one catch shows the toast and writes the log for every known code. Codes with no entry
 * fall through every nested switch to a default that shows only the bare number.
 */
package com.ai.ipu.map.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 位置工具类
 *
 */
public class GaodeUtils {
    /**
     * Log tag used by both logging calls in showerror.
     */
    private static final String TAG = GaodeUtils.class.getName();
    /**
     * Returns null for a null location; otherwise returns the string of a map whose keys depend on
     * whether the error code is 0, so callers must check both for null and for which key set they
     * received.
     */
    public static String getLocateResultStr(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return null;
        }

        IData locateParams = new DataMap();
        // An error code of 0 is the success case; any other value skips the position fields
        // entirely, so a failed fix carries no Longitude or Latitude.
        if (aMapLocation.getErrorCode() == 0) {
            locateParams.put("LocateMode", aMapLocation.getLocationType());//获取当前定位结果来源，如网络定位结果
            locateParams.put("Longitude", aMapLocation.getLongitude());//获取经度
            locateParams.put("Latitude", aMapLocation.getLatitude());//获取纬度
            locateParams.put("Accuracy", aMapLocation.getAccuracy());//获取精度信息
            locateParams.put("Provider", aMapLocation.getProvider());//定位提供者
            locateParams.put("Speed", aMapLocation.getSpeed());//速度
            locateParams.put("Bearing", aMapLocation.getBearing());//方向
            locateParams.put("Satellites", aMapLocation.getSatellites());//定位卫星数目
            locateParams.put("Country", aMapLocation.getCountry());//国家
            locateParams.put("Province", aMapLocation.getProvince());//省
            locateParams.put("City", aMapLocation.getCity());//城市
            locateParams.put("CityCode", aMapLocation.getCityCode());//城市编码
            locateParams.put("District", aMapLocation.getDistrict());//获取城区信息
            locateParams.put("AdCode", aMapLocation.getAdCode());//获取区域编码
            locateParams.put("Address", aMapLocation.getAddress());//获取当前的地址
            // LocationDesc repeats the address value, so callers reading either key get the same
            // text.
            locateParams.put("LocationDesc", aMapLocation.getAddress());//获取当前的地址
            locateParams.put("PoiName", aMapLocation.getPoiName());//获取当前POI名称
            // The time comes from the device clock when this string is built, not from a timestamp
            // on the location object.
            locateParams.put("Time", formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

        } else {
            // These keys are Chinese labels that end in a colon; a caller must match them exactly,
            // colon included, to read the error fields.
            locateParams.put("错误码:", aMapLocation.getErrorCode());
            locateParams.put("错误信息:", aMapLocation.getErrorInfo());
            locateParams.put("错误描述:", aMapLocation.getLocationDetail());
        }
        // Added in both branches, so a successful result carries two timestamps in the same
        // format: Time and this callback time.
        locateParams.put("回调时间:", formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        return locateParams.toString();
    }

    /**
     * Formats a millisecond count with a new SimpleDateFormat on each call, in the device's
     * default time zone; a null or empty pattern falls back to the same pattern that every caller
     * here passes.
     */
    private static String formatUTC(long l, String strPattern) {
        if (TextUtils.isEmpty(strPattern)) strPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(strPattern, Locale.CHINA);
        sdf.applyPattern(strPattern);
        return sdf.format(l);
    }

    /**
     * 根据错误码提示错误描述
     *
     */
    public static void showerror(Context context,int rCode) {
        // Toast.makeText needs a thread with a Looper, so this method is meant for the main
        // thread. The try block ends either by throwing a matched code's message or by reaching
        // the last default branch.
        try {
            //获取错误码返回错误描述
            if (rCode == 2100) {
                throw new AMapException("找不到对应的userid信息,请检查您提供的userid是否存在");
            } else if (rCode == 2101) {
                throw new AMapException("App key未开通“附近”功能,请注册附近KEY");
            } else if (rCode == 4000) {
                throw new AMapException("短串分享认证失败");
            } else if (rCode == 4001) {
                throw new AMapException("短串请求失败");
            } else {
                // Each switch handles one group of codes and passes any other value to the next
                // switch through its default, so a code is tested against each group in turn until
                // one case throws.
                switch (rCode) {
                    case 1100: {
                        throw new AMapException("请求服务响应错误");
                    }
                    case 1101: {
                        throw new AMapException("引擎返回数据异常");
                    }
                    case 1102: {
                        throw new AMapException("服务端请求链接超时");
                    }
                    case 1103: {
                        throw new AMapException("读取服务结果超时");
                    }

                    default:
                        // Second group: codes 2000 to 2003.
                        switch (rCode) {
                            case 2001: {
                                throw new AMapException("ID不存在");
                            }
                            case 2003: {
                                throw new AMapException("key对应的tableID不存在");
                            }
                            case 2000: {
                                throw new AMapException("tableID格式不正确不存在");
                            }
                            case 2002: {
                                throw new AMapException("服务器维护中");
                            }

                            default:
                                // Third group: codes 1001 to 1013, 1200 to 1203, and 1806.
                                switch (rCode) {
                                    case 1200: {
                                        throw new AMapException("请求参数非法");
                                    }
                                    case 1201: {
                                        throw new AMapException("缺少必填参数");
                                    }
                                    case 1202: {
                                        throw new AMapException("请求协议非法");
                                    }
                                    case 1203: {
                                        throw new AMapException("其他未知错误");
                                    }
                                    case 1001: {
                                        throw new AMapException("用户签名未通过");
                                    }
                                    case 1002: {
                                        throw new AMapException("用户key不正确或过期");
                                    }
                                    case 1003: {
                                        throw new AMapException("请求服务不存在");
                                    }
                                    case 1004: {
                                        throw new AMapException("访问已超出日访问量");
                                    }
                                    case 1005: {
                                        throw new AMapException("用户访问过于频繁");
                                    }
                                    case 1006: {
                                        throw new AMapException("用户IP无效");
                                    }
                                    case 1007: {
                                        throw new AMapException("用户域名无效");
                                    }
                                    case 1008: {
                                        throw new AMapException("用户MD5安全码未通过");
                                    }
                                    case 1009: {
                                        throw new AMapException("请求key与绑定平台不符");
                                    }
                                    case 1010: {
                                        throw new AMapException("IP访问超限");
                                    }
                                    case 1011: {
                                        throw new AMapException("服务不支持https请求");
                                    }
                                    case 1012: {
                                        throw new AMapException("权限不足，服务请求被拒绝");
                                    }
                                    case 1013: {
                                        throw new AMapException("开发者删除了key，key被删除后无法正常使用");
                                    }
                                    // Because each code has exactly one case across all the
                                    // switches, the order of the groups does not change which
                                    // message a code gets.
                                    case 1806: {
                                        throw new AMapException("http或socket连接失败 - ConnectionException");
                                    }
                                    default:
                                        // Fourth group: codes 1800 to 1804.
                                        switch (rCode) {
                                            case 1800: {
                                                throw new AMapException("没有对应的错误");
                                            }
                                            case 1801: {
                                                throw new AMapException("协议解析错误 - ProtocolException");
                                            }
                                            case 1802: {
                                                throw new AMapException("socket 连接超时 - SocketTimeoutException");
                                            }
                                            case 1803: {
                                                throw new AMapException("url异常 - MalformedURLException");
                                            }
                                            case 1804: {
                                                throw new AMapException("未知主机 - UnKnowHostException");
                                            }

                                            default:
                                                // Fifth group: codes 1900 to 1903.
                                                switch (rCode) {
                                                    case 1901: {
                                                        throw new AMapException("无效的参数 - IllegalArgumentException");
                                                    }
                                                    case 1902: {
                                                        throw new AMapException("IO 操作异常 - IOException");
                                                    }
                                                    case 1903: {
                                                        throw new AMapException("空指针异常 - NullPointException");
                                                    }
                                                    case 1900: {
                                                        throw new AMapException("未知错误");
                                                    }
                                                    default:
                                                        // Sixth group: codes 3000 to 3003.
                                                        switch (rCode) {
                                                            case 3000: {
                                                                throw new AMapException("规划点（包括起点、终点、途经点）不在中国陆地范围内");
                                                            }
                                                            case 3001: {
                                                                throw new AMapException("规划点（起点、终点、途经点）附近搜不到路");
                                                            }
                                                            case 3002: {
                                                                throw new AMapException("路线计算失败，通常是由于道路连通关系导致");
                                                            }
                                                            case 3003: {
                                                                throw new AMapException("起点终点距离过长");
                                                            }

                                                            default:
                                                                // Last group: codes 2200 to 2204.
                                                                switch (rCode) {
                                                                    case 2201: {
                                                                        throw new AMapException("USERID非法");
                                                                    }
                                                                    case 2202: {
                                                                        throw new AMapException("NearbyInfo对象为空");
                                                                    }
                                                                    case 2203: {
                                                                        throw new AMapException("两次单次上传的间隔低于7秒");
                                                                    }
                                                                    case 2204: {
                                                                        throw new AMapException("Point为空，或与前次上传的相同");
                                                                    }
                                                                    case 2200: {
                                                                        throw new AMapException("已开启自动上传");
                                                                    }

                                                                    default:
                                                                        // A code found in no group is not thrown; it is
                                                                        // shown as a bare number and logged here, then break
                                                                        // leaves the switch and the try block ends without
                                                                        // reaching the catch. For example, rCode 5000 shows
                                                                        // 错误码：5000.
                                                                        Toast.makeText(context, "错误码：" + rCode,
                                                                                Toast.LENGTH_LONG)
                                                                                .show();
                                                                        Log.e(TAG,"查询失败+ rCode:"+rCode);
                                                                        break;
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                }
            }
        } catch (Exception e) {
            // Every matched code lands here: the toast shows the thrown exception's message, and
            // the log line adds the code. For example, rCode 2203 logs that message followed by "+
            // rCode:2203".
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG)
                    .show();
            Log.e(TAG, e.getMessage() + "+ rCode:" + rCode);
        }
    }



}
