package com.obvelix.three.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SystemUtils {

    /**
     * The device id from the phone service; where the system does not give it, the Android id.
     */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            // Without the phone permission this throws SecurityException, which is logged before
            // falling through to the Android id.
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // An empty device id counts as missing too.
        return TextUtils.isEmpty(id) ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : id;
    }

    /**
     * The installed versionCode, or 0 if the package is not found.
     */
    public static int getVersionCode(Context context) {
        try {
            // The int versionCode, not the versionName text.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Opens the store page of the package.
     */
    public static void launchAppDetail(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed when the context is not an Activity, or startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
