/*
 * Checks the game's launch path and the helpers of UnityPlayerActivity under Robolectric, against
 * one test server started for the class. One test walks the launch by hand: splash timing, the
 * Unity player, SDK state, rotation and the deep-link path. The others start through Shell.start
 * and then exercise image compression, manifest meta-data and permission flags, the image-pick
 * result and notification settings. Each test reads its outcome from shadows, from static fields
 * of the SDK and bridge classes, or from the Unity messages that Device records.
 */
package com.brarotra;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarotra.aoztaiqi.UnityPlayerActivity;
import com.brarotra.deviceBridge.NotificationBridge;
import com.dalritra.sdk.upay_inland.base.commonparams.UPayGameGloableParams;
import com.dalritra.sdk.upay_inland.base.core.channel.ChannelImpl;
import com.unity3d.player.UnityPlayer;
import com.valmelor.sdk.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;

import standin.StandInServer;
import testsupport.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start and the helpers of the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Shared by all tests; every test that starts the game points statistics at it.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // Runs once per class, before any activity is built.
        server = StandInServer.start().pointSettingsHere();
    }

    /** Splash, 1.5 s, the Unity player, the SDK init chain, a VIEW launch's gpath. */
    @Test
    public void startsAsTheLauncherDoes() throws Exception {
        Device.pointStatisticsAt(server);
        Device.grantPermissions(Shell.PERMISSIONS);
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The splash shows a single image as the first child of its content view.
        assertTrue(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        // At 1450 ms nothing has been started yet, and 50 ms later the splash is finishing, which
        // pins the delay between those two points.
        Device.idleFor(1450);
        assertNull(shadowOf(Device.app()).peekNextStartedActivity());
        Device.idleFor(50);
        assertTrue(splash.isFinishing());
        // The started intent is taken and built by hand, so the test keeps the controller it needs
        // for the configuration change below.
        ActivityController<UnityPlayerActivity> screen = Robolectric.buildActivity(UnityPlayerActivity.class,
                shadowOf(Device.app()).getNextStartedActivity()).setup();
        UnityPlayerActivity game = screen.get();
        Device.idle();
        // Assumes the Unity player is the first child of the content view; the cast fails
        // otherwise.
        UnityPlayer player = (UnityPlayer) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // permissions granted: the channel is initialised; act 1 waits for initSDK
        assertTrue(UPayGameGloableParams.newInstance instanceof ChannelImpl);
        assertSame(game, UPayGameGloableParams.gameActivity);
        assertEquals(CNTaiqiBridge.SDKState.InitSuccess, CNTaiqiBridge.sdkState);
        // both calls run and send nothing
        CNTaiqiBridge.sendTrackingWithEvent("level_up", "5");
        CNTaiqiBridge.setCustomUserId("u1");
        Device.idle();
        // Idling the main looper first means nothing posted by the two calls can slip past this
        // check.
        assertTrue(Device.unityMessages().isEmpty());
        // a rotation: the game screen stays and hands the change to the Unity player
        Configuration turned = new Configuration(game.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric recreates an activity for a change it does not handle itself, so assertSame
        // shows the game handles rotation; the player's own configuration then reads landscape.
        screen.configurationChange(turned);
        assertSame(game, screen.get());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, player.configuration.orientation);

        // deepPath is static, so the gpath value from a VIEW launch outlasts the activity that
        // read it.
        Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("aoztaiqi://open?gpath=castle/42"))).setup();
        assertEquals("castle/42", UnityPlayerActivity.deepPath);
        // An intent without data leaves the earlier deepPath in place rather than clearing it.
        Robolectric.buildActivity(UnityPlayerActivity.class, new Intent()).setup();
        assertEquals("castle/42", UnityPlayerActivity.deepPath);
    }

    /** tqlogin as JPEG 50 and tqlogo as PNG, compressed on start. */
    @Test
    public void compressesTheLoginAndLogoImages() throws Exception {
        UnityPlayerActivity game = Shell.start(server, true);
        // Compression finishes after start returns, so IfAllCompressFinished is polled for up to
        // 10 s before any bytes are read.
        assertTrue(Device.waitFor(game::IfAllCompressFinished, 10000));
        assertTrue(game.IsCompressFinished("tqlogin") && game.IsCompressFinished("tqlogo"));
        // The expected bytes come from compressing the same drawable with the same format and
        // quality, so equal arrays mean JPEG at 50 for tqlogin and PNG at 100 for tqlogo.
        assertArrayEquals(compress(game, "tqlogin", Bitmap.CompressFormat.JPEG, 50), game.GetBitmapBytes("tqlogin"));
        assertArrayEquals(compress(game, "tqlogo", Bitmap.CompressFormat.PNG, 100), game.GetBitmapBytes("tqlogo"));
        // A name outside the two known images is never marked finished and has no bytes.
        assertFalse(game.IsCompressFinished("tqother"));
        assertNull(game.GetBitmapBytes("tqother"));
    }

    /**
     * Looks the drawable up by name at runtime and compresses a fresh decode into memory.
     */
    private static byte[] compress(Context c, String name, Bitmap.CompressFormat format, int quality) {
        int id = c.getResources().getIdentifier(name, "drawable", c.getPackageName());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BitmapFactory.decodeResource(c.getResources(), id).compress(format, quality, out);
        return out.toByteArray();
    }

    /** The activity's meta-data, the rationale change, the permission flag. */
    @Test
    public void activityHelpers() throws Exception {
        UnityPlayerActivity game = Shell.start(server, true);
        // The meta-data is edited in the shadow package info after start, and the lookup below
        // still sees it, so GetManifestActivityString reads the activity's meta-data when called.
        for (ActivityInfo info : shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).activities) {
            if (info.name.equals(UnityPlayerActivity.class.getName())) info.metaData.putString("unityplayer.Channel", "valmelor");
        }
        assertEquals("valmelor", game.GetManifestActivityString("unityplayer.Channel"));
        // A key absent from the meta-data yields null.
        assertNull(game.GetManifestActivityString("unityplayer.Missing"));

        String camera = Manifest.permission.CAMERA;
        // neverAskAgainSelected is false with no rationale, true once the rationale flag is set,
        // and false again once GENERIC_PREFERENCES holds true under the permission's name.
        assertFalse(game.neverAskAgainSelected(camera));
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
        assertTrue(game.neverAskAgainSelected(camera));
        game.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean(camera, true).commit();
        assertFalse(game.neverAskAgainSelected(camera));
        // The static checking flag is false once start has finished.
        assertFalse(UnityPlayerActivity.CheckingPermission());
    }

    /** An image pick's result (request 30000) goes to the game: the Uri, "" when cancelled. */
    @Test
    public void handsThePickedImageToTheGame() throws Exception {
        UnityPlayerActivity game = Shell.start(server, true);
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        // 30000 is the request code the game treats as an image pick; the result is forwarded as
        // an ImageBridge.OnImagePicked message carrying the data Uri.
        game.startActivityForResult(pick, 30000);
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
        assertEquals("ImageBridge.OnImagePicked content://media/external/images/7", Shell.last());
        game.startActivityForResult(pick, 30000);
        // A cancelled pick with no data still sends the message, with an empty argument after the
        // space.
        shadowOf(game).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("ImageBridge.OnImagePicked ", Shell.last());
    }

    /** Open unless the importance is none; the settings screen of SDK 26+. */
    @Test
    public void notificationSettings() throws Exception {
        UnityPlayerActivity game = Shell.start(server, true);
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only IMPORTANCE_NONE makes isNotificationOpen false; the default importance counts as
        // open.
        shadowOf(nm).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        assertTrue(NotificationBridge.isNotificationOpen());
        shadowOf(nm).setImportance(NotificationManager.IMPORTANCE_NONE);
        assertFalse(NotificationBridge.isNotificationOpen());

        // The started intent carries the package in the APP_PACKAGE extra and has the NEW_TASK
        // flag set.
        NotificationBridge.goNotificationSetting();
        Intent settings = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(game.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
