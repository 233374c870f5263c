/*
 * Drives PermissionCheckActivity, which the channel shows when initSDK runs without the three
 * permissions of Game.PERMISSIONS. The init result (act 1) is sent only after a grant, answered
 * under request code 123; results under other codes are ignored. A refusal, including a result
 * list shorter than three, shows a non-cancelable dialog. Its positive button asks again; its
 * negative one finishes both the check screen and the game, with no init message.
 */
package com.dalritra;

import android.app.Activity;
import android.app.AlertDialog;

import com.brarotra.CNTaiqiBridge;
import com.brarotra.aoztaiqi.R;
import com.dalritra.sdk.upay_inland.base.core.permission.PermissionCheckActivity;
import com.dalritra.sdk.upay_inland.base.core.permission.PermissionFloatViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** PermissionCheckActivity before init (the phone and storage permissions not yet granted). */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest extends Game {
    @Test
    public void grantedInitialisesTheChannel() throws Exception {
        // No grantPermissions here, so initSDK is followed by the check screen.
        start();
        CNTaiqiBridge.initSDK("GameRoot", "OnSdkMessage");
        PermissionCheckActivity check = (PermissionCheckActivity) Device.launchNext();
        // awaitUnityMessage returns null when its wait runs out; this short wait must end empty.
        assertNull("no init before the permissions", Device.awaitUnityMessage("\"act\":1", 300));

        ShadowActivity.PermissionsRequest request = shadowOf(check).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Both the app's grant state and the dispatched results say granted.
        Device.grantPermissions(PERMISSIONS);
        answer(check, 123, request.requestedPermissions, G, G, G);
        // The full message is compared, including the object and method passed to initSDK.
        assertEquals("GameRoot.OnSdkMessage {\"act\":1,\"err\":1}", Device.awaitUnityMessage("\"act\":1", 5000));
        assertTrue(check.isFinishing());
        // Initiation goes on to the login.
        assertEquals(PermissionFloatViewActivity.class, Device.launchNext().getClass());
    }

    @Test
    public void refusedOffersToAskAgainOrToQuit() throws Exception {
        Activity game = start();
        PermissionCheckActivity check = (PermissionCheckActivity) Device.launchNext();
        ShadowActivity.PermissionsRequest first = shadowOf(check).getLastRequestedPermission();
        // One denial among three results is enough for the dialog.
        answer(check, 123, first.requestedPermissions, G, D, G);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(check.getString(R.string.usdk_permission_request_title), shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        // The positive button records a new permission request.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest again = shadowOf(check).getLastRequestedPermission();
        assertNotSame(first, again);

        // Another request code is not this screen's: ignored.
        answer(check, 5, again.requestedPermissions, G, G, G);
        // Still the same dialog: the result under code 5 produced none.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // Fewer than three results (an interrupted request) count as a refusal.
        answer(check, 123, new String[0]);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // The empty answer counted as a refusal and opened a new dialog.
        assertNotSame(dialog, second);

        // Quitting finishes both activities and sends no init message.
        click(second, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(check.isFinishing());
        assertTrue(game.isFinishing());
        assertNull(Device.awaitUnityMessage("\"act\":1", 300));
    }
}
