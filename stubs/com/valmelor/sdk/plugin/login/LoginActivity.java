// Stand-in for the login plugin's sign-in screen (com.valmelor.sdk.plugin.login.LoginActivity),
// which ships only in its maker's plugin APK. It signs the user in from what it is given (extras
// USER_ID, USERNAME) or else from the device (its Android id), with a fresh session token, and
// reports the result to the host through PluginHostFactory, as a plugin does; once signed in, it
// starts the SDK's play-time service.
package com.valmelor.sdk.plugin.login;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.valmelor.sdk.UserInfo;
import com.valmelor.sdk.internal.PluginHost;
import com.valmelor.sdk.internal.PluginHostFactory;
import com.valmelor.sdk.internal.stats.DurationStatsService;

import java.util.UUID;

public class LoginActivity extends Activity {

    public static final String EXTRA_USER_ID = "USER_ID";
    public static final String EXTRA_USERNAME = "USERNAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginHost host = PluginHostFactory.newInstance().create();
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        if (TextUtils.isEmpty(userId)) {
            userId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(userId)) {
            host.onLoginFailed();
        } else {
            int registerTime = (int) (System.currentTimeMillis() / 1000);
            host.onLoginSuccess(new UserInfo(userId, UUID.randomUUID().toString(),
                    getIntent().getStringExtra(EXTRA_USERNAME), false, 0, registerTime));
            DurationStatsService.starter(this);
        }
        finish();
    }
}
