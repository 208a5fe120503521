// Stand-in for the DL plugin framework (com.ryg.dynamicload), not served by any registry: an intent naming a plug-in's package and activity.
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
    private final String pluginPackage;
    private final String pluginClass;

    public DLIntent(String pluginPackage, String pluginClass) {
        this.pluginPackage = pluginPackage;
        this.pluginClass = pluginClass;
        setClassName(pluginPackage, pluginClass);
    }

    public String getPluginPackage() {
        return pluginPackage;
    }

    public String getPluginClass() {
        return pluginClass;
    }
}
