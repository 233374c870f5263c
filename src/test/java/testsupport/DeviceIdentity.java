package testsupport;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * A device has an Android id before any app starts; Robolectric's has none. Set before each test's
 * Application is created.
 */
public class DeviceIdentity implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "8f2c1a9e4b7d3c60");
    }
}
