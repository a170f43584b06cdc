/*
 * Immutable record of one launchable app, set once by the constructor; MainActivity builds one per
 * app with its icon already drawn into a bitmap and reads the package name back when a switch
 * changes.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms.Model;

import android.graphics.Bitmap;

/**
 * One launchable app in the installed-apps list: its label, package name and icon.
 */
public class InstalledAppsData {
    private final String appName;
    private final String packageName;
    private final Bitmap appIcon;

    public InstalledAppsData(String appName, String packageName, Bitmap appIcon) {
        this.appName = appName;
        this.packageName = packageName;
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }
}
