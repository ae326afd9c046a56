/*
 * Keeps the values for handling a failed request built from a JSONArray payload and a url, and on
 * actUponError passes them to ConnectionManager$2._lambda$null$0. Because actUponError receives
 * nothing, the payload, url, flags, delegate, context and completion handler must all be captured
 * at construction. Unlike the ConnectionManager$1 callbacks, no retry count or connection type is
 * held.
 */
package com.norlazo.clientLibrary.Managers;

import com.norlazo.clientLibrary.Interfaces.ErrorCallFunction;

/**
 * Passes the error callback, with the captured request state, on to ConnectionManager$2.
 */
public final  class ConnectionManager2ErrorCallback0 implements ErrorCallFunction
{
    private final com.norlazo.clientLibrary.Managers.ConnectionManager$2 outer;
    private final java.lang.String message;
    private final org.json.JSONArray payload;
    /**
     * message and url are both String, so swapping them at a call site compiles but sends each
     * into the other's role.
     */
    private final java.lang.String url;
    private final java.lang.Boolean showDialog;
    private final com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate delegate;
    private final java.lang.Boolean allowRetry;
    private final android.content.Context context;
    private final com.norlazo.clientLibrary.Managers.ConnectionManager.ServerRequestCompletionHandler completionHandler;

    public ConnectionManager2ErrorCallback0(com.norlazo.clientLibrary.Managers.ConnectionManager$2 outer, java.lang.String message, org.json.JSONArray payload, java.lang.String url, java.lang.Boolean showDialog, com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate delegate, java.lang.Boolean allowRetry, android.content.Context context, com.norlazo.clientLibrary.Managers.ConnectionManager.ServerRequestCompletionHandler completionHandler) {
        this.outer = outer;
        this.message = message;
        this.payload = payload;
        this.url = url;
        this.showDialog = showDialog;
        this.delegate = delegate;
        this.allowRetry = allowRetry;
        this.context = context;
        this.completionHandler = completionHandler;
    }

    @Override
    public final void actUponError() {
        // The arguments follow field order and must match the parameters of _lambda$null$0.
        com.norlazo.clientLibrary.Managers.ConnectionManager$2._lambda$null$0(outer, message, payload, url, showDialog, delegate, allowRetry, context, completionHandler);
    }
}
