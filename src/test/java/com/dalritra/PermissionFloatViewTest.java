/*
 * After init succeeds with all permissions granted, the phone permission is revoked.
 * PermissionFloatViewActivity, started before login, then asks only for that one missing
 * permission under code 123. Any denial in the results shows a non-cancelable dialog and holds
 * back the login, and results under another code are ignored. Once the positive button asks again
 * and the grant arrives, the screen finishes and the login gives exactly one act 2, err 1 message.
 */
package com.dalritra;

import android.Manifest;
import android.app.AlertDialog;

import com.brarotra.CNTaiqiBridge;
import com.dalritra.sdk.upay_inland.base.core.permission.PermissionFloatViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** PermissionFloatViewActivity asks for the manifest's runtime permissions still missing, then logs in. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFloatViewTest extends Game {
    @Test
    public void asksForMissingPermissionsThenLogsIn() throws Exception {
        Device.grantPermissions(PERMISSIONS);
        start();
        // The player took the phone permission back before the game asked to log in.
        shadowOf(Device.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        CNTaiqiBridge.initSDK("GameRoot", "OnSdkMessage");
        assertNotNull(Device.awaitUnityMessage("\"act\":1,\"err\":1", 5000));
        PermissionFloatViewActivity screen = (PermissionFloatViewActivity) Device.launchNext();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        // Only the manifest's runtime permissions that are missing (not INTERNET and the like).
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        // One refusal among grants is a refusal.
        answer(screen, 123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE}, G, D);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // Code 9 isn't the screen's: the same dialog stays and no login message follows.
        answer(screen, 9, request.requestedPermissions, G);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(Device.awaitUnityMessage("\"act\":2", 300));

        click(dialog, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest again = shadowOf(screen).getLastRequestedPermission();
        assertNotSame(request, again);
        // The grant is set in the app's state before answering, so it holds when the screen checks
        // again.
        Device.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        answer(screen, 123, again.requestedPermissions, G);
        assertTrue(screen.isFinishing());
        // runUntil launches what the finished screen starts next until exactly one login success
        // exists.
        runUntil(() -> count("\"act\":2,\"err\":1") == 1, 10000);
    }
}
