/*
 * ACRA sender factory that returns a new TraceCrashReporter on each call and ignores the given
 * context and configuration.
 */
package com.norlazo.clientLibrary.Services;

import android.content.Context;
import android.support.annotation.NonNull;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class TraceCrashFactory implements ReportSenderFactory {
    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull ACRAConfiguration config) {
        return new TraceCrashReporter();
    }
}
