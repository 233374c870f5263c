package zzscratch;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.Manifest;
import com.valmelor.sdk.KYGameSdk;
import com.valmelor.sdk.internal.Encipher;
import com.valmelor.sdk.internal.SdkConfig;
import com.valmelor.sdk.util.ChannelUtils;
import com.valmelor.sdk.util.ContextKtKt;
import com.valmelor.sdk.util.PrefsUtils;
import com.valmelor.sdk.util.ShellCommand;
import com.valmelor.sdk.util.Logger;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class ValmelorScratchTest {
    static StandInServer server;

    @BeforeClass public static void start() {
        server = StandInServer.start().pointSettingsHere();
        Logger.setSLogEnabled(true);
    }

    @Test public void everything() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("APP " + app.getClass());
        assertEquals("hello&x=1", Encipher.aesDecrypt(Encipher.aesEncrypt("hello&x=1")));
        assertEquals("hello", Encipher.aesDecryptApi(Encipher.aesEncryptApi("hello")));
        assertEquals("pw", Encipher.decryptPassword(Encipher.encryptPassword("pw")));
        System.out.println("CHANNEL [" + ChannelUtils.getChannel(app) + "] appId=" + PrefsUtils.getInt(app, "VALMELOR_ID")
            + " key=" + PrefsUtils.getString(app, "VALMELOR_KEY") + " plugin=" + PrefsUtils.getBoolean(app, "KY_PLUGIN_ENABLED", false)
            + " fx=" + SdkConfig.INSTANCE.getFxAppId() + " main=" + ContextKtKt.isMainProcess(app)
            + " sig=" + ContextKtKt.getApplicationSignature(app) + " vc=" + ContextKtKt.getAppVersionCode(app));
        ShellCommand.CommandResult r = ShellCommand.exec("echo hi", false);
        System.out.println("SHELL " + r.getExitCode() + " " + r.getOutput());
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        System.out.println("APPNAME " + ContextKtKt.getAppName(a));
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3");
        server.appVersion(5, "5.0").plugin("base", 1);
        retrofit2.Response<?> resp = com.valmelor.sdk.internal.http.ApiService.getApi().checkUpdate(2000).execute();
        System.out.println("CHECK " + resp.code() + " " + resp.body());
        com.valmelor.sdk.internal.ActivationKt.reportActivate(app);
        server.await("/Auth/activate", 1, 5000);
        retrofit2.Response<?> r2 = com.valmelor.sdk.internal.http.ApiService.api().reportCrash("crash text", "m", "v").execute();
        System.out.println("CRASH " + r2.body() + " " + server.received("/crash_base64"));
        retrofit2.Response<?> r3 = com.valmelor.sdk.internal.http.ApiService.reportApi().reportPlayDuration(System.getProperty("valmelor.report.url"), 42).execute();
        System.out.println("DUR " + r3.body() + " " + server.received("/gameDuration"));
        List<StandInServer.Hit> hits = server.await("/updategame_v3", 1, 5000);
        System.out.println("UPDATE " + hits);
        Device.idle();
        Thread.sleep(500);
        Device.idle();
        System.out.println("ALL activate " + server.received("/Auth/activate"));
    }
}
