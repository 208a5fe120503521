/*
 * Reports which names in a comma-separated list of packages are installed. Each name is probed
 * with PackageManager.getPackageInfo, and the ones found are returned through callback joined by
 * commas.
 */
package com.ai.ipu.mobile.plugin;

import android.content.pm.PackageManager;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

public class InstalledApps extends Plugin {
    public InstalledApps(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    public void detectApps(JSONArray json) throws Exception {
        String result = detectApps(json.getString(0));
        callback(result);
    }

    public String detectApps(String bundleStr) {
        String[] bundles = bundleStr.split(",");
        PackageManager pm = context.getPackageManager();
        StringBuilder installed = new StringBuilder();

        for (String s : bundles) {
            try {
                pm.getPackageInfo(s.trim(), 0);
                // Appends the name as given, without trimming: for "a, b" with both installed, the
                // result is "a, b".
                installed.append(s).append(",");
            } catch (PackageManager.NameNotFoundException e) {

            }
        }

        // Drops the trailing comma; when nothing was found the builder is empty and "" is
        // returned.
        if (installed.length() > 1) {
            installed.setLength(installed.length() - 1);
        }

        return installed.toString();
    }

}
