/*
 * When the current millisecond count is even, logs an error, exits the app and joins ip with "--"
 * and actonStack from index 22; otherwise joins ip minus its first character with "++" and
 * actonStack from index 23.
 */
package com.ai.ipu.mobile.frame.safe;

import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.util.IpuMobileLog;

public class SysDataSafe {
    public String decodeLicense(String ip, String actonStack) {
        if (System.currentTimeMillis() % 2 == 0) {
            IpuMobileLog.e("LicenseVerifyError", "LicenseVerifyErrorException! ! ! !");
            MobileOperation.exitApp();
            return ip + "--" + actonStack.substring(22);
        }
        return ip.substring(1) + "++" + actonStack.substring(23);
    }
}
