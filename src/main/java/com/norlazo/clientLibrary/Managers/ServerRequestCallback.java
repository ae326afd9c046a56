/*
 * Turns the result of an OkHttp request started by ConnectionManager.createSharedRequest into
 * callbacks on the delegate and completion handler, all run on the UI thread. Network failures and
 * non-success statuses can show a dialog, unless connection errors are disabled. A per-identifier
 * retry count picks the dialog: retry resubmits the same request, and after too many attempts it
 * offers a phone call instead. Successful bodies are logged, parsed as JSON and checked for
 * invalid credentials. They are then passed on with a success flag that is true only when the
 * parsed result code is "OK". The context is cast to Activity before every UI hop, so it must be
 * an Activity.
 */
package com.norlazo.clientLibrary.Managers;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every argument that createSharedRequest takes, so a dialog's retry action can resubmit the
 * request unchanged.
 */
class ServerRequestCallback implements Callback {

    final ConnectionManager.ServerRequestCompletionHandler completionHandler;
    final ConnectionManagerDelegate delegate;
    /**
     * A boxed Boolean: the unboxing in the failure path would throw NullPointerException if it
     * were null.
     */
    final Boolean requiresCredentials;
    final String requestUniqueId;
    /**
     * Identifier used for log entries, for retry counting and for the retry in onFailure.
     */
    final String callRequestUniqueId;
    /**
     * Also a boxed Boolean and unboxed in both error paths, so null here fails at runtime.
     */
    final Boolean shouldDisableConnectionError;
    final String tag;
    final JSONArray callsArray;
    final Context performerContext;
    final ConnectionManager connectionManager;

    /**
     * Arguments arrive in a different order from createSharedRequest's, and the Extra argument
     * becomes tag.
     */
    ServerRequestCallback(
            ConnectionManager connectionManager,
            Context context,
            String callRequestUniqueId,
            Boolean shouldDisableCarmelError,
            String Extra,
            JSONArray callsArray,
            Boolean requiresCredentials,
            ConnectionManagerDelegate delegate,
            ConnectionManager.ServerRequestCompletionHandler completionHandler,
            String requestUniqueId) {
        this.connectionManager = connectionManager;
        this.performerContext = context;
        this.callRequestUniqueId = callRequestUniqueId;
        this.shouldDisableConnectionError = shouldDisableCarmelError;
        this.tag = Extra;
        this.callsArray = callsArray;
        this.requiresCredentials = requiresCredentials;
        this.delegate = delegate;
        this.completionHandler = completionHandler;
        this.requestUniqueId = requestUniqueId;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {

        // A failure with no message is reported like any other failure below.
        // Cancelled or closed sockets end quietly, matched case-insensitively: no log, no dialog,
        // and neither the delegate nor completionHandler is called.
        if (e.getMessage() != null && (e.getMessage().toLowerCase().equals("canceled") || e.getMessage().toLowerCase().equals("socket closed")))
            return;

        ((Activity) performerContext).runOnUiThread(() -> {
            // Logged under the call identifier before any dialog, for every failure that is not a
            // cancellation.
            GlobalFunctionManager.writeToLogFile(this.performerContext, callRequestUniqueId, e.toString(), GlobalFunctionManager.logFileType.error, "shardParams");

            if (!shouldDisableConnectionError) {
                // The returned count picks the dialog: 2 or less offers a retry, 3 or more offers
                // a phone call instead.
                int connectionCount = connectionManager.controlRetryForIdentifier(callRequestUniqueId, false, false);

                if (connectionCount <= 2) {
                    IndicatorManager.showConnectionErrorDialog(performerContext,
                            performerContext.getResources().getString(R.string.connection_error_message),
                            performerContext.getResources().getString(R.string.retry),
                            false,
                            () -> {
                                connectionManager.createSharedRequest(tag, callsArray, callRequestUniqueId, requiresCredentials, delegate, shouldDisableConnectionError, performerContext, completionHandler);
                                // The retry counter is told about the retry only after the new
                                // request has been issued.
                                connectionManager.controlRetryForIdentifier(callRequestUniqueId, true, false);
                                IndicatorManager.showIndication(performerContext, performerContext.getResources().getString(R.string.retrying));
                            });
                } else {
                    IndicatorManager.showConnectionErrorDialog(performerContext, performerContext.getResources().getString(R.string.connection_retry_failed),
                            performerContext.getResources().getString(R.string.call_us),
                            true,
                            () -> {
                                // The call-us action passes true as the third flag, a combination
                                // used only when giving up.
                                connectionManager.controlRetryForIdentifier(callRequestUniqueId, false, true);
                                GlobalFunctionManager.makePhoneCall(performerContext, performerContext.getResources().getString(R.string.carmel_number));
                            });
                }
            }
            if (delegate != null) {
                // The third argument true marks a connection error, while an unparsable body
                // passes false.
                delegate.connectionManagerDidReceiveMultipleCall(null, false, true);
            }
            // Runs at once, without waiting for the dialog choice, so a chosen retry can reach
            // this same handler a second time.
            completionHandler.handle(null, false, null);
        });


    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

        // OkHttp counts a response as successful only for status codes 200 to 299.
        if (!response.isSuccessful()) {
            // The body is never read on this path, so the response is closed here to free the
            // connection.
            response.close();
            ((Activity) performerContext).runOnUiThread(() -> {
                // With connection errors disabled, a non-success status produces no callback at
                // all.
                if (!shouldDisableConnectionError) {
                    int connectionCount = connectionManager.controlRetryForIdentifier(callRequestUniqueId, false, false);

                    // Same threshold as onFailure, tested the other way round: 3 or more gives the
                    // call-us dialog.
                    if (connectionCount > 2) {
                        IndicatorManager.showConnectionErrorDialog(performerContext,
                                performerContext.getResources().getString(R.string.connection_retry_failed),
                                performerContext.getResources().getString(R.string.call_us),
                                true,
                                () -> {
                                    connectionManager.controlRetryForIdentifier(callRequestUniqueId, false, true);
                                    GlobalFunctionManager.makePhoneCall(performerContext, performerContext.getResources().getString(R.string.carmel_number));
                                    if (delegate != null) {
                                        delegate.connectionManagerDidReceiveMultipleCall(null, false, true);
                                    }
                                });
                    } else {
                        IndicatorManager.showConnectionErrorDialog(performerContext,
                                performerContext.getResources().getString(R.string.connection_error_message),
                                performerContext.getResources().getString(R.string.retry),
                                false,
                                () -> {
                                    // This retry passes requestUniqueId as the identifier, where
                                    // onFailure passes callRequestUniqueId.
                                    connectionManager.createSharedRequest(tag, callsArray, requestUniqueId, requiresCredentials, delegate, shouldDisableConnectionError, performerContext, completionHandler);
                                    connectionManager.controlRetryForIdentifier(callRequestUniqueId, true, false);
                                    IndicatorManager.showIndication(performerContext, performerContext.getResources().getString(R.string.retrying));
                                });
                    }

                    // Told at once, before the user picks anything; the completion handler is not
                    // called on this path.
                    if (delegate != null) {
                        delegate.connectionManagerDidReceiveMultipleCall(null, false, true);
                    }
                }
            });
            return;
        }

        final String responseText;

        // Read on OkHttp's thread; string() consumes the body and closes it, and a missing body
        // becomes "", which JSON parsing then rejects.
        responseText = response.body() != null ? response.body().string() : "";
        GlobalFunctionManager.writeToLogFile(this.performerContext, callRequestUniqueId, responseText, GlobalFunctionManager.logFileType.response, "shardParams");

        JSONObject result = null;
        try {
            result = new JSONObject(responseText);

        } catch (JSONException e) {
            // NOTE: the result will be null
            e.printStackTrace();
        }

        // An unparsable body reaches only the delegate; the completion handler is not called.
        if (result == null) {
            // Use the UI thread
            ((Activity) performerContext).runOnUiThread(() -> {

                if (delegate != null) {
                    delegate.connectionManagerDidReceiveMultipleCall(null, false, false);
                }
            });
            return;
        }

        // A final copy, because the lambda cannot capture the reassigned result.
        JSONObject finalResult = result;
        ((Activity) performerContext).runOnUiThread(() -> {


            // When this check returns true, the callback stops and neither the delegate nor the
            // handler hears from it.
            if (connectionManager.checkForInvalidCredentialsInResponseData(performerContext, finalResult, delegate))
                return;


            if (delegate != null) {
                // Success needs the result code to equal "OK" exactly, including case; a parser is
                // built separately for each call.
                delegate.connectionManagerDidReceiveMultipleCall(finalResult, new JSONParser(finalResult).getResultCode().equals("OK"), false);
            }
            // The handler receives the JSON text, the same success flag and the parsed object.
            completionHandler.handle(finalResult.toString(), new JSONParser(finalResult).getResultCode().equals("OK"), finalResult);

        });

    }
}
