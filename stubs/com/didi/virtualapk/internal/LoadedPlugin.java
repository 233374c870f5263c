// Stand-in for VirtualAPK's loaded plugin (com.didi.virtualapk.internal.LoadedPlugin): the record
// PluginManager keeps for a plugin file it loaded, under the plugin's package.
package com.didi.virtualapk.internal;

import java.io.File;

public final class LoadedPlugin {

    final String mPackageName;
    final File mLocation;

    /**
     * Holds only the package and the file; VirtualAPK's record also builds the plugin's class
     * loader and resources.
     */
    public LoadedPlugin(String packageName, File location) {
        mPackageName = packageName;
        mLocation = location;
    }
}
