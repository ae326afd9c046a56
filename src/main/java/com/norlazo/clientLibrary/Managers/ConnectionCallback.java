/*
 * Handles the outcome of one OkHttp call issued through ConnectionManager, turning transport
 * failures, HTTP errors and JSON replies into dialogs, delegate notifications and
 * completion-handler calls. OkHttp delivers these callbacks off the main thread, so all UI and
 * caller notification is moved onto the UI thread with runOnUiThread, which requires performerCtx
 * to be an Activity. Every retry path re-issues the same request through
 * connectionManager.createServerRequest with the stored fields, so one instance carries everything
 * needed to rebuild its own call. A per-identifier value read through
 * controlRetryForIdentifier(id, false, false) chooses between silent retries, retry dialogs and
 * the call-us dialog. SendTrace calls are ignored by both callbacks.
 */
package com.norlazo.clientLibrary.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager.ConnectionType;
import com.norlazo.clientLibrary.Managers.ConnectionManager.ServerRequestCompletionHandler;
import com.norlazo.clientLibrary.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is built per request and handed to OkHttp; all fields are set once in the
 * constructor and then only read by the callbacks and their lambdas.
 */
class ConnectionCallback implements Callback {

    /**
     * Optional listener: every call on it is guarded by a null check, whereas completionHandler is
     * called without one and so must be non-null on the paths that reach it.
     */
    ConnectionManagerDelegate delegate;
    /**
     * Key under which connectionManager keeps the retry value and under which log entries are
     * written; it is passed unchanged to every re-issued request, so the value carries across
     * attempts.
     */
    String callRequestUniqueId;
    /**
     * params, shouldUseRetryLogic and timeoutInterval are kept only to be handed back to
     * createServerRequest when a retry rebuilds the request; shouldUseRetryLogic is unboxed in
     * conditions, so a null would throw.
     */
    JSONObject params;
    Boolean shouldUseRetryLogic;
    Integer timeoutInterval;
    ServerRequestCompletionHandler completionHandler;
    /**
     * When true, failures show no dialogs and start no retries; callers are only told of the
     * failure. It is unboxed in conditions, so it must not be null.
     */
    Boolean disableConnectionError;
    /**
     * Used for resources, logging, broadcasts and dialogs, and cast to Activity to reach the UI
     * thread.
     */
    Context performerCtx;
    ConnectionManager.ConnectionType connectionType;
    ConnectionManager connectionManager;

    ConnectionCallback(ConnectionManager connectionManager, ConnectionManager.ConnectionType type, Context ctx, Boolean disableConnectionError, String callRequestUniqueId, ConnectionManagerDelegate dgt,
                       JSONObject jsonParams, Boolean retryLogic, Integer interval, ServerRequestCompletionHandler completionBlock){
        this.connectionManager = connectionManager;
        this.connectionType = type;
        this.performerCtx = ctx;
        this.disableConnectionError = disableConnectionError;
        this.callRequestUniqueId = callRequestUniqueId;
        this.delegate = dgt;
        this.params = jsonParams;
        this.shouldUseRetryLogic = retryLogic;
        this.timeoutInterval = interval;
        this.completionHandler = completionBlock;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        if (connectionType == ConnectionType.SendTrace){
            return;
        }
        // Logging comes before the cancel check, so cancelled calls are still written to the error
        // log.
        GlobalFunctionManager.writeToLogFile(performerCtx, callRequestUniqueId, e.toString(), GlobalFunctionManager.logFileType.error, connectionType.toString());
        // OkHttp reports Call.cancel() as an IOException, so cancelled or closed calls end here
        // silently. The comparison is lower-cased. A failure with no message is reported.
        if (e.getMessage() == null || ((!e.getMessage().toLowerCase().equals("canceled")) && (!e.getMessage().toLowerCase().equals("socket closed")))) {  //skip requests canceled from our side
            ((Activity) performerCtx).runOnUiThread(() -> {
                // These three types never retry: the user sees at most a close-only dialog, and
                // both the delegate (with the final flag true, as everywhere in onFailure) and
                // completionHandler are told of the failure.
                if (connectionType == ConnectionType.ServiceByAddr_pickUp ||  //no retry
                        connectionType == ConnectionType.ServiceByAddr_dropOff ||
                        connectionType == ConnectionType.AirlineList){

                    if (!disableConnectionError){
                        IndicatorManager.showConnectionErrorDialog(performerCtx, performerCtx.getResources().getString(R.string.connection_error_message), performerCtx.getResources().getString(R.string.close), false, () -> {
                        });
                    }

                    if (delegate != null){
                        delegate.connectionManagerDidReceiveResponse(null, false, connectionType, true);
                    }
                    completionHandler.handle(null, false, null);
                }
                else{

                    if (!disableConnectionError){
                        if (e instanceof SocketTimeoutException) {
                            // Timeout with retry logic on: while the retry value is below 2, the
                            // request is re-sent with only a progress indication and the attempt
                            // is then recorded with the (true, false) call. Example: values 0 and
                            // 1 re-send, value 2 falls to the next branch. No caller is told here,
                            // since the new request carries the same handler and delegate.
                            if (shouldUseRetryLogic && (connectionManager.controlRetryForIdentifier(callRequestUniqueId, false, false) < 2)){
                                //timeout and request is needed
                                IndicatorManager.showIndication(performerCtx, performerCtx.getResources().getString(R.string.working_on_request));
                                connectionManager.createServerRequest(connectionType, callRequestUniqueId, params, delegate, disableConnectionError, shouldUseRetryLogic, timeoutInterval, performerCtx, completionHandler);
                                connectionManager.controlRetryForIdentifier(callRequestUniqueId, true, false);
                            }
                            else if (connectionManager.controlRetryForIdentifier(callRequestUniqueId, false, false) >= 2){
                                if (shouldUseRetryLogic) {
                                    // Three choices: retry makes the (false, true) call before
                                    // re-sending, call support hides the indicator and opens the
                                    // call dialog, and abort makes the (false, true) call and
                                    // broadcasts the reset action.
                                    CustomDialog dialog = new CustomDialog(performerCtx, performerCtx.getResources().getString(R.string.attention), performerCtx.getResources().getString(R.string.reserving_take_long_time));
                                    dialog.addButton(CustomDialog.ButtonType.Normal, performerCtx.getResources().getString(R.string.retry), (View v) -> {
                                        connectionManager.controlRetryForIdentifier(callRequestUniqueId, false, true);
                                        connectionManager.createServerRequest(connectionType, callRequestUniqueId, params, delegate, disableConnectionError, shouldUseRetryLogic, timeoutInterval, performerCtx, completionHandler);
                                        dialog.hide();
                                    });

                                    dialog.addButton(CustomDialog.ButtonType.Normal, performerCtx.getResources().getString(R.string.call_support), (View v) -> {
                                        IndicatorManager.hideIndication();
                                        dialog.hide();
                                        IndicatorManager.showCallCompanyDialog(performerCtx);
                                    });

                                    dialog.addButton(CustomDialog.ButtonType.Destructive, performerCtx.getResources().getString(R.string.abort_trip), (View view) -> {
                                        IndicatorManager.hideIndication();
                                        connectionManager.controlRetryForIdentifier(callRequestUniqueId, false, true);
                                        Intent intent = new Intent();
                                        intent.setAction(Constatns.RESET_MAP_AND_REMOVE_FRAGMENT_ACTION);
                                        intent.putExtra("className", "ConnectionManager");  //sender name
                                        performerCtx.sendBroadcast(intent);
                                        dialog.hide();

                                    });

                                    dialog.showDialog(performerCtx);
                                }
                                else{
                                    // Retry logic off: at exactly 2 callers are told of the
                                    // failure at once and the dialog offers a manual retry that
                                    // records another attempt. At any higher value only the
                                    // call-us dialog appears, and its button makes the (false,
                                    // true) call before dialling.
                                    if (connectionManager.controlRetryForIdentifier(callRequestUniqueId, false, false) == 2){
                                        if (delegate != null){
                                            delegate.connectionManagerDidReceiveResponse(null, false, connectionType, true);
                                        }
                                        completionHandler.handle(null, false, null);
                                        IndicatorManager.showConnectionErrorDialog(performerCtx, performerCtx.getResources().getString(R.string.connection_error_message), performerCtx.getResources().getString(R.string.retry), false, () -> {
                                            connectionManager.createServerRequest(connectionType, callRequestUniqueId, params, delegate, disableConnectionError, shouldUseRetryLogic, timeoutInterval, performerCtx, completionHandler);
                                            connectionManager.controlRetryForIdentifier(callRequestUniqueId, true, false);
                                            IndicatorManager.showIndication(performerCtx, performerCtx.getResources().getString(R.string.retrying));
                                        });
                                    }
                                    else{
                                        IndicatorManager.showConnectionErrorDialog(performerCtx, performerCtx.getResources().getString(R.string.connection_retry_failed), performerCtx.getResources().getString(R.string.call_us), true, () -> {
                                            connectionManager.controlRetryForIdentifier(callRequestUniqueId, false, true);
                                            GlobalFunctionManager.makePhoneCall(performerCtx, performerCtx.getResources().getString(R.string.carmel_number));
                                        });
                                    }
                                }
                            }
                            else{
                                // Timeout with a value below 2 and retry logic off: callers are
                                // told of the failure now, and the dialog's retry button re-sends
                                // and records the attempt.
                                IndicatorManager.showConnectionErrorDialog(performerCtx, performerCtx.getResources().getString(R.string.connection_error_message), performerCtx.getResources().getString(R.string.retry), false, () -> {
                                    connectionManager.createServerRequest(connectionType, callRequestUniqueId, params, delegate, disableConnectionError, shouldUseRetryLogic, timeoutInterval, performerCtx, completionHandler);
                                    connectionManager.controlRetryForIdentifier(callRequestUniqueId, true, false);
                                    IndicatorManager.showIndication(performerCtx, performerCtx.getResources().getString(R.string.retrying));
                                });
                                if (delegate != null){
                                    delegate.connectionManagerDidReceiveResponse(null, false, connectionType, true);
                                }
                                completionHandler.handle(null, false, null);
                            }
                        }
                        else{
                            // Other IOExceptions: values 0 to 2 offer a manual retry, and 3 or
                            // more offer only the call-us dialog. Example: at a value of 3 the
                            // user can no longer retry from here. Only the delegate is told on
                            // this path, not completionHandler.
                            if (connectionManager.controlRetryForIdentifier(callRequestUniqueId, false, false) <= 2) {
                                IndicatorManager.showConnectionErrorDialog(performerCtx, performerCtx.getResources().getString(R.string.connection_error_message), performerCtx.getResources().getString(R.string.retry), false, () -> {
                                    connectionManager.createServerRequest(connectionType, callRequestUniqueId, params, delegate, disableConnectionError, shouldUseRetryLogic, timeoutInterval, performerCtx, completionHandler);
                                    connectionManager.controlRetryForIdentifier(callRequestUniqueId, true, false);
                                    IndicatorManager.showIndication(performerCtx, performerCtx.getResources().getString(R.string.retrying));
                                });
                            } else {
                                IndicatorManager.showConnectionErrorDialog(performerCtx, performerCtx.getResources().getString(R.string.connection_retry_failed), performerCtx.getResources().getString(R.string.call_us), true, () -> {
                                    connectionManager.controlRetryForIdentifier(callRequestUniqueId, false, true);
                                    GlobalFunctionManager.makePhoneCall(performerCtx, performerCtx.getResources().getString(R.string.carmel_number));
                                });
                            }
                            if (delegate != null){
                                delegate.connectionManagerDidReceiveResponse(null, false, connectionType, true);
                            }
                        }
                    }
                    else{
                        // With errors suppressed nothing is shown and nothing is retried, whatever
                        // the exception.
                        completionHandler.handle(null, false, null);
                        if (delegate != null){
                            delegate.connectionManagerDidReceiveResponse(null, false, connectionType, true);
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        if (connectionType == ConnectionType.SendTrace){
            // Closed even though it is ignored, so the response is released.
            response.close();
            return;
        }
        // isSuccessful accepts codes 200 to 299. Any other status is handled as a failure without
        // reading the body, so the response is closed here, before the work moves to the UI
        // thread.
        if (!response.isSuccessful()){
            response.close();
            ((Activity) performerCtx).runOnUiThread(() -> {
                if (!disableConnectionError){
                    // ServiceByAddr types get only a close dialog. Other types choose by the retry
                    // value: above 2 the call-us dialog, otherwise a retry dialog that re-sends
                    // and records the attempt. For example, a value of 2 still offers a retry.
                    if (connectionType == ConnectionType.ServiceByAddr_dropOff||connectionType == ConnectionType.ServiceByAddr_pickUp){
                        IndicatorManager.showConnectionErrorDialog(performerCtx, performerCtx.getResources().getString(R.string.connection_error_message), performerCtx.getResources().getString(R.string.close), false, () -> {
                        });
                    }
                    else {
                        if (connectionManager.controlRetryForIdentifier(callRequestUniqueId, false, false) > 2) {
                            IndicatorManager.showConnectionErrorDialog(performerCtx, performerCtx.getResources().getString(R.string.connection_retry_failed), performerCtx.getResources().getString(R.string.call_us), true, () -> {
                                connectionManager.controlRetryForIdentifier(callRequestUniqueId, false, true);
                                GlobalFunctionManager.makePhoneCall(performerCtx, performerCtx.getResources().getString(R.string.carmel_number));
                                if (delegate != null) {
                                    delegate.connectionManagerDidReceiveResponse(null, false, connectionType, true);
                                }
                            });
                        } else {
                            IndicatorManager.showConnectionErrorDialog(performerCtx, performerCtx.getResources().getString(R.string.connection_error_message), performerCtx.getResources().getString(R.string.retry), false, () -> {
                                connectionManager.createServerRequest(connectionType, callRequestUniqueId, params, delegate, disableConnectionError, shouldUseRetryLogic, timeoutInterval, performerCtx, completionHandler);
                                connectionManager.controlRetryForIdentifier(callRequestUniqueId, true, false);
                                IndicatorManager.showIndication(performerCtx, performerCtx.getResources().getString(R.string.retrying));
                            });
                        }
                    }
                }

                // The delegate is told in every case of this branch, with the final flag false
                // rather than the true passed from onFailure; completionHandler is not called on
                // this path.
                if (delegate != null){
                    delegate.connectionManagerDidReceiveResponse(null, false, connectionType, false);
                }

            });
            return;
        }

        // string() reads the whole body into memory. An absent body leaves the empty string, which
        // fails to parse below, as does any reply that is not a JSON object.
        ResponseBody responseBody = response.body();
        String responseStr = "";
        if (responseBody != null){
            responseStr = responseBody.string();
        }
        // The raw text is logged before parsing, so replies that fail to parse are logged too.
        GlobalFunctionManager.writeToLogFile(performerCtx , callRequestUniqueId, responseStr, GlobalFunctionManager.logFileType.response, connectionType.toString());
        JSONObject responseData = null;
        try {
            responseData = new JSONObject(responseStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Parse failure: only the delegate hears of it, with a null object and both flags false;
        // completionHandler is not called and no dialog is shown.
        if (responseData == null){
            final JSONObject fantomResponse = null;
            ((Activity) performerCtx).runOnUiThread(() -> {
                if (delegate != null){
                    delegate.connectionManagerDidReceiveResponse(fantomResponse, false, connectionType, false);
                }
            });
        }
        else{
            JSONObject finalResponseData = responseData;
            ((Activity)performerCtx).runOnUiThread(() -> {
                Log.d(connectionManager.TAG, "createServerCall");
                // The (false, true) call is made as soon as a JSON reply arrives, before the
                // content checks, so even a reply flagged as timed out goes through it.
                connectionManager.controlRetryForIdentifier(callRequestUniqueId, false, true);
                // A true result from checkForTimeoutReponseData leads to the dialog below;
                // otherwise checkForInvalidCredentialsInResponseData decides whether the normal
                // path runs.
                if (!connectionManager.checkForTimeoutReponseData(performerCtx, finalResponseData, connectionType.toString())){
                    // When no credential problem is reported, completionHandler gets the raw text,
                    // a flag that is true only when the parser's result code equals "OK", and the
                    // object; the delegate gets the same flag.
                    if (!connectionManager.checkForInvalidCredentialsInResponseData(performerCtx, finalResponseData, delegate)){
                        //everything is fine
                        completionHandler.handle(finalResponseData.toString(), (new JSONParser(finalResponseData)).getResultCode().equals("OK"), finalResponseData);
                        if (delegate != null){
                            delegate.connectionManagerDidReceiveResponse(finalResponseData, (new JSONParser(finalResponseData)).getResultCode().equals("OK"), connectionType, false );
                        }
                    }
                    else if ((connectionType == ConnectionType.ServiceByAddr_dropOff) || (connectionType == ConnectionType.ServiceByAddr_pickUp)){
                        // When a credential problem is reported, only the ServiceByAddr types
                        // notify the delegate, with a null object; other types notify neither
                        // caller from here.
                        if (delegate != null){
                            delegate.connectionManagerDidReceiveResponse(null, false, connectionType, false);
                        }
                    }
                }
                else{
                    // The try-again button re-sends without the (false, true) call. The new-trip
                    // button broadcasts the same reset action as the abort choice in onFailure.
                    CustomDialog dialog = new CustomDialog(performerCtx, performerCtx.getResources().getString(R.string.attention), performerCtx.getResources().getString(R.string.had_problem_reserving_car));
                    dialog.addButton(CustomDialog.ButtonType.Normal, performerCtx.getResources().getString(R.string.try_again), (View v) -> {
                        connectionManager.createServerRequest(connectionType, callRequestUniqueId, params, delegate, disableConnectionError, shouldUseRetryLogic, timeoutInterval, performerCtx, completionHandler);
                        dialog.hide();
                    });

                    dialog.addButton(CustomDialog.ButtonType.Destructive, performerCtx.getResources().getString(R.string.create_new_trip), (View v) -> {
                        Intent intent = new Intent();
                        intent.setAction(Constatns.RESET_MAP_AND_REMOVE_FRAGMENT_ACTION);
                        intent.putExtra("className", "ConnectionManager");  //sender name
                        performerCtx.sendBroadcast(intent);
                        dialog.hide();
                    });

                    dialog.addButton(CustomDialog.ButtonType.Normal, performerCtx.getResources().getString(R.string.call_support), (View view) -> {
                        dialog.hide();
                        IndicatorManager.showCallCompanyDialog(performerCtx);
                    });

                    dialog.showDialog(performerCtx);
                }
            });
        }
    }
}
