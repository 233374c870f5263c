// Stand-in for the base plugin's real-name screen (com.valmelor.sdk.plugin.base.ui.RealNameAuthActivity),
// which ships only in its maker's plugin APK. It reports the check passed to the host through
// PluginHostFactory, as a plugin does, with the age it is given (extra AGE) or else the logged
// user's age, and asks the host to tell the game.
package com.valmelor.sdk.plugin.base.ui;

import android.app.Activity;
import android.os.Bundle;

import com.valmelor.sdk.KYGameSdk;
import com.valmelor.sdk.UserInfo;
import com.valmelor.sdk.internal.PluginHostFactory;

public class RealNameAuthActivity extends Activity {

    public static final String EXTRA_AGE = "AGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo user = KYGameSdk.getLoggedUser();
        int age = getIntent().getIntExtra(EXTRA_AGE, user == null ? 0 : user.getAge());
        PluginHostFactory.newInstance().create().onRealnameAuthSuccess(age, true);
        finish();
    }
}
