// Stand-in for the androidx.pluginmgr library, not served by any registry: its trace log.
package androidx.pluginmgr.utils;

import android.util.Log;

public class Trace {

    public static void store(String msg) {
        Log.i("PluginMgr", String.valueOf(msg));
    }
}
