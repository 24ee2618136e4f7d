/*
 * Reads this app's version name and code from the package manager, looking it up by the fixed
 * package name in APP_PACKAGE.
 */
package com.dalvalio.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dalvalio.R;

public final class VersionManager {

    public static final String APP_PACKAGE = "com.dalvalio";

    public static String getVersionName(Context context) {
        String text = null;
        try {
            // The name gets a leading "V", so a version name of 2.1 comes back as "V2.1". If the
            // package is not found, a localized placeholder string is returned instead.
            text = "V" + context.getPackageManager().getPackageInfo(APP_PACKAGE, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("BaseActivity.getVersionName", e.toString());
            // Log the exception but not interrupt the function.
            text = context.getResources().getString(R.string.text_unknown_version);
        }
        return text;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Stays 0 when the package is not found.
            versionCode = context.getPackageManager().getPackageInfo(APP_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return versionCode;
    }

}
