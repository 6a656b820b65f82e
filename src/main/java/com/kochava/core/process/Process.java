package com.kochava.core.process;

import android.content.Context;

import androidx.annotation.NonNull;

import com.kochava.core.util.internal.AppUtil;

/**
 * Which process of the app this is. The primary process is the one named like the app's
 * package (or its android:process), where the SDK may run.
 */
public final class Process
{
    private static final Process instance = new Process();

    private Process() {
    }

    @NonNull
    public static Process getInstance() {
        return instance;
    }

    @NonNull
    public String getPrimaryProcessName(@NonNull final Context context) {
        final String name = context.getApplicationInfo().processName;
        return name != null ? name : context.getPackageName();
    }

    public boolean isPrimaryProcess(@NonNull final Context context) {
        return getPrimaryProcessName(context).equals(AppUtil.getProcessName(context));
    }
}
