/*
 * Starts the game without the permissions and walks the SDK's permission request through a refusal
 * and then a grant, using the shared server and trappingExit from SdkSteps. Refusing any one of
 * the three, here the first with -1, brings up a dialog that cannot be cancelled. Its positive
 * button starts the settings screen for this package, asks for System.exit(0) and finishes the
 * game activity. Granting afterwards sends one activation request. A further requestPermissions
 * then asks nothing, so the last recorded request is the same object.
 */
package com.valmelor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.*;

import testsupport.Device;

import static android.content.DialogInterface.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * KYGameSdk.requestPermissions and onRequestPermissionsResult: asked with code 233; refused, a
 * dialog that cannot be dismissed, whose settings button opens the app's settings and ends the
 * process; granted, the SDK goes on (activation) and asks no more.
 */
public class SdkPermissionDialogTest extends SdkSteps {

    @Test
    public void requestRefuseThenGrant() throws Exception {
        Activity game = startGame(false).get();
        KYGameSdk.requestPermissions(game);
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(233, asked.requestCode);
        assertEquals(asList(PERMISSIONS), asList(asked.requestedPermissions));

        KYGameSdk.onRequestPermissionsResult(233, PERMISSIONS, new int[]{-1, 0, 0});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && !shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("设置-应用-战火与秩序-权限"));
        assertEquals("去设置 退出", dialog.getButton(BUTTON_POSITIVE).getText() + " " + dialog.getButton(BUTTON_NEGATIVE).getText());
        while (shadowOf(Device.app()).getNextStartedActivity() != null) ; // (the channel's permission screen)
        // The exit is trapped, so the test goes on and reads the settings intent the click
        // started.
        assertEquals(Integer.valueOf(0), trappingExit(dialog.getButton(BUTTON_POSITIVE)::performClick));
        Intent settings = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.brarotra.aoztaiqi",
                settings.getAction() + " " + settings.getDataString());
        assertTrue(game.isFinishing());

        // Granted to the app first, so the SDK's own permission checks also find them held, not
        // just the result array.
        Device.grantPermissions(PERMISSIONS);
        KYGameSdk.onRequestPermissionsResult(233, PERMISSIONS, new int[]{0, 0, 0});
        assertEquals(1, server.await("/Auth/activate", 1, 10000).size());
        KYGameSdk.requestPermissions(game);
        // assertSame shows that no new request was recorded after the grant.
        assertSame(asked, shadowOf(game).getLastRequestedPermission());
    }
}
