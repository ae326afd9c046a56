/*
 * Captures the same nine values as ConnectionManager2ErrorCallback0 plus a token, and on
 * actUponError forwards all ten to ConnectionManager$2._lambda$null$4. Because the callback takes
 * no arguments, the token has to be fixed when the instance is built rather than looked up when
 * the error fires.
 */
package com.norlazo.clientLibrary.Managers;

import com.norlazo.clientLibrary.Interfaces.ErrorCallFunction;

/**
 * Passes the error callback, with the captured request state, on to ConnectionManager$2.
 */
public final  class ConnectionManager2ErrorCallback4 implements ErrorCallFunction
{
    private final com.norlazo.clientLibrary.Managers.ConnectionManager$2 outer;
    private final java.lang.String message;
    private final org.json.JSONArray payload;
    private final java.lang.String url;
    private final java.lang.Boolean showDialog;
    private final com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate delegate;
    private final java.lang.Boolean allowRetry;
    private final android.content.Context context;
    private final com.norlazo.clientLibrary.Managers.ConnectionManager.ServerRequestCompletionHandler completionHandler;
    /**
     * The token is the last parameter; with message and url also String, these three same-typed
     * parameters can be misordered without any compile error.
     */
    private final java.lang.String token;

    public ConnectionManager2ErrorCallback4(com.norlazo.clientLibrary.Managers.ConnectionManager$2 outer, java.lang.String message, org.json.JSONArray payload, java.lang.String url, java.lang.Boolean showDialog, com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate delegate, java.lang.Boolean allowRetry, android.content.Context context, com.norlazo.clientLibrary.Managers.ConnectionManager.ServerRequestCompletionHandler completionHandler, java.lang.String token) {
        this.outer = outer;
        this.message = message;
        this.payload = payload;
        this.url = url;
        this.showDialog = showDialog;
        this.delegate = delegate;
        this.allowRetry = allowRetry;
        this.context = context;
        this.completionHandler = completionHandler;
        this.token = token;
    }

    @Override
    public final void actUponError() {
        // The order here, with the token last, must mirror the parameter list of _lambda$null$4.
        com.norlazo.clientLibrary.Managers.ConnectionManager$2._lambda$null$4(outer, message, payload, url, showDialog, delegate, allowRetry, context, completionHandler, token);
    }
}
