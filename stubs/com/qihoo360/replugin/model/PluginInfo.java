// Stand-in for RePlugin (com.qihoo360.replugin), not served by any registry: an installed plug-in's name and APK path.
package com.qihoo360.replugin.model;

public class PluginInfo {
    private final String name;
    private final String path;

    public PluginInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
