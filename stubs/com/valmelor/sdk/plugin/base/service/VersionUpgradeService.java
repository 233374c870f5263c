// Stand-in for the base plugin's upgrade service
// (com.valmelor.sdk.plugin.base.service.VersionUpgradeService), which ships only in its maker's
// plugin APK. It hands the new version's download URL (the intent's data) to the system from the
// host's context (reached through PluginHostFactory, as a plugin does), then stops.
package com.valmelor.sdk.plugin.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valmelor.sdk.internal.PluginHostFactory;

public class VersionUpgradeService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getData() != null) {
            Context context = PluginHostFactory.newInstance().create().getContext();
            Intent download = new Intent(Intent.ACTION_VIEW, intent.getData());
            download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(download);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
