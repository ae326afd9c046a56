package com.github.arturogutierrez;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Stand-in for the Badges library (app icon badge count). It sends the common
 * "android.intent.action.BADGE_COUNT_UPDATE" broadcast when there is a home launcher and the app
 * has a launch activity; otherwise it throws BadgesNotSupportedException.
 */
public final class Badges {
    private Badges() {
    }

    public static void setBadge(Context context, int count) throws BadgesNotSupportedException {
        PackageManager packageManager = context.getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = packageManager.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        if (launcher == null || launcher.activityInfo == null) {
            throw new BadgesNotSupportedException("No default launcher available");
        }
        Intent launch = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            throw new BadgesNotSupportedException("Unable to find launch intent for package " + context.getPackageName());
        }
        context.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count", count)
                .putExtra("badge_count_package_name", context.getPackageName())
                .putExtra("badge_count_class_name", launch.getComponent().getClassName()));
    }

    public static void removeBadge(Context context) throws BadgesNotSupportedException {
        setBadge(context, 0);
    }
}
