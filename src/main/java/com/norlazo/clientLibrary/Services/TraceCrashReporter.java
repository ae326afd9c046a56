/*
 * ACRA report sender that turns a crash, or a message passed to sendManually, into a Trace and
 * posts it through ConnectionManager. send builds the error text from device build fields, the
 * current credentials as JSON when present, and either the manual message or ACRA's stack trace.
 * It then attaches the app version name and the local log file as extra info.
 */
package com.norlazo.clientLibrary.Services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.Trace;

import java.util.Date;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class TraceCrashReporter implements ReportSender {
    /**
     * Set only by sendManually; when it is non-null it takes the place of the stack trace in the
     * error message.
     */
    private String extraMessage = null;

    @Override
    public void send(@NonNull Context context, @NonNull CrashReportData errorContent) throws ReportSenderException {
        Log.d("TAG_SEND_REPORT", "send: " + errorContent.size());


        Trace trace = new Trace();
        // The time is stored in the device's local Date.toString() form, not as a numeric
        // timestamp.
        trace.setErrorTime(new Date().toString());
        String info =
                "PROJECT NAME: " + Constatns.TEXT + "\n"
                        + "MODEL: " + Build.MODEL + "\n"
                        + "DEVICE: " + Build.DEVICE + "\n"
                        + "BRAND: " + Build.BRAND + "\n"
                        + "DISPLAY: " + Build.DISPLAY + "\n"
                        + "BOARD: " + Build.BOARD + "\n"
                        + "HOST: " + Build.HOST + "\n"
                        + "MANUFACTURER: " + Build.MANUFACTURER + "\n"
                        + "PRODUCT: " + Build.PRODUCT;
        // Credentials are appended only when an instance exists, and the same possibly null
        // instance is passed to sendTrace below.
        if (Credentials.getInstance() != null)
            info += "\n" + Credentials.getInstance().toJson().toString();
        // A manually supplied message replaces the collected stack trace
        if (extraMessage != null)
            trace.setErrorMsg("Android Stack trace:  \n" + info + " \n\n\n" + extraMessage);
        else
            trace.setErrorMsg("Android Stack trace:  \n" + info + " \n\n\n"
                    + errorContent.getProperty(ReportField.STACK_TRACE));

        // Stays empty if the package lookup fails, so the extra info then holds only the log file
        // contents.
        String buildNumberInfo = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            buildNumberInfo = "App Build Number: " + pi.versionName + "\n";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        trace.setExtraInfo(buildNumberInfo + GlobalFunctionManager.getLogFile(context));
        // No delegate is told: ConnectionCallback ignores every SendTrace outcome, so a crash on any screen is sent.
        ConnectionManager.instance.sendTrace(context, Credentials.getInstance(), trace, null);
    }


    /**
     * Sends an arbitrary message through the crash path using an empty report. The stack trace
     * field is never read because extraMessage is set, and a sender failure is only printed.
     */
    public static void sendManually(Context context, String msg) {
        TraceCrashReporter traceCrashReporter = new TraceCrashReporter();
        traceCrashReporter.extraMessage = msg;
        try {
            traceCrashReporter.send(context, new CrashReportData());
        } catch (ReportSenderException e) {
            e.printStackTrace();
        }
    }
}
