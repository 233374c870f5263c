// Stand-in for VirtualAPK's plugin manager (com.didi.virtualapk.PluginManager), which no registry
// serves. The plugin screens are compiled with the host here, so nothing is hooked: loadPlugin
// registers the plugin file it is given under its plugin's package (a file "<name>.apk" stands for
// com.valmelor.sdk.plugin.<name>), and getLoadedPlugin answers from what was loaded.
package com.didi.virtualapk;

import android.content.Context;

import com.didi.virtualapk.internal.LoadedPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {

    private static final String PLUGIN_PACKAGE_PREFIX = "com.valmelor.sdk.plugin.";
    private static final String APK_SUFFIX = ".apk";

    private static volatile PluginManager sInstance;

    private final Map<String, LoadedPlugin> mPlugins = new ConcurrentHashMap<>();

    public static PluginManager getInstance(Context base) {
        if (sInstance == null) {
            synchronized (PluginManager.class) {
                if (sInstance == null) {
                    sInstance = new PluginManager();
                }
            }
        }
        return sInstance;
    }

    /** Nothing to hook: the plugin screens are host classes declared in the host's manifest. */
    public void init() {
    }

    public LoadedPlugin getLoadedPlugin(String packageName) {
        return packageName == null ? null : mPlugins.get(packageName);
    }

    /**
     * Any existing file is registered whatever it holds, even text that is not an APK; VirtualAPK
     * parses the file as an APK and fails on one it cannot read.
     */
    public void loadPlugin(File apk) throws Exception {
        if (!apk.exists()) {
            throw new FileNotFoundException(apk.getAbsolutePath());
        }
        String name = apk.getName();
        if (name.endsWith(APK_SUFFIX)) {
            name = name.substring(0, name.length() - APK_SUFFIX.length());
        }
        String packageName = PLUGIN_PACKAGE_PREFIX + name;
        mPlugins.put(packageName, new LoadedPlugin(packageName, apk));
    }
}
