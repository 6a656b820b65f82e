/*
 * Static helpers that read facts about the running app from the package manager and the activity
 * manager.
 */
package com.kochava.core.util.internal;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

public final class AppUtil
{
    private AppUtil() {
    }

    /**
     * When the app was first installed, in milliseconds since the epoch; 0 if unknown.
     */
    public static long getInstallTime(@NonNull final Context context) {
        try {
            // firstInstallTime stays the same across updates of the app.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The name of the process this code runs in; "" if unknown.
     */
    @NonNull
    public static String getProcessName(@NonNull final Context context) {
        // API 28 and up ask the framework directly; older versions look for this pid among the
        // running app processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            final int pid = android.os.Process.myPid();
            for (final ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Reached when the service or its process list is null, or when no entry has this pid.
        return "";
    }
}
