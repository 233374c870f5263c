// Stand-in for the login plugin's not-on-emulator screen
// (com.valmelor.sdk.plugin.login.NotSupportEmulatorActivity), which ships only in its maker's
// plugin APK. The server refused the role report from an emulator, so it tells the user and ends
// the game through the host (PluginHostFactory), as a plugin does.
package com.valmelor.sdk.plugin.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.valmelor.sdk.internal.PluginHostFactory;

public class NotSupportEmulatorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "游戏不支持在模拟器上运行", Toast.LENGTH_LONG).show();
        PluginHostFactory.newInstance().create().onExitGame();
        finish();
    }
}
