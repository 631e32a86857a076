/*
 * Registers a package as installed on the Robolectric device and gives it a resolvable launcher
 * activity, so code under test sees the app as both installed and launchable.
 */
package com.talvibex.appstorevn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

/** Test helper: installs another app, with a launcher activity, on the Robolectric device. */
final class Device {

    private Device() {
    }

    /**
     * Both registrations are needed: installPackage makes the package visible to package queries,
     * and addResolveInfoForIntent makes a MAIN/LAUNCHER intent limited to that package resolve to
     * an activity named packageName plus ".Main". For example, com.example.chess resolves to
     * com.example.chess.Main, which ScreensTest checks.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }
}
