/*
 * A fixed list of Android dangerous permissions, for code that needs to tell runtime-granted
 * permissions from install-time ones.
 */
package com.dalritra.sdk.upay_inland.base.core.util;

import android.Manifest;

import java.util.Arrays;
import java.util.List;

/**
 * Arrays.asList gives a fixed-size list: set works but add or remove throws
 * UnsupportedOperationException, and a set would change the one shared static list, so callers
 * should copy it before changing it.
 */
public class ConstantValues {
    /**
     * 危险权限（运行时权限）
     */
    public static final List<String> runTimePermissionList = Arrays.asList(
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.USE_SIP,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
}
