/*
 * Captures ten request values and, on actUponError, sends them to
 * ConnectionManager$1._lambda$null$2. Since the error callback receives nothing, all state the
 * target needs, from the connection type and parameters to the completion handler, is fixed at
 * construction. The class does no work itself beyond storing and forwarding.
 */
package com.norlazo.clientLibrary.Managers;

import com.norlazo.clientLibrary.Interfaces.ErrorCallFunction;

/**
 * Passes the error callback, with the captured request state, on to ConnectionManager$1.
 */
public final  class ConnectionManager1ErrorCallback2 implements ErrorCallFunction
{
    private final com.norlazo.clientLibrary.Managers.ConnectionManager$1 outer;
    private final com.norlazo.clientLibrary.Managers.ConnectionManager.ConnectionType connectionType;
    private final java.lang.String message;
    private final org.json.JSONObject params;
    private final com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate delegate;
    private final java.lang.Boolean showDialog;
    private final java.lang.Boolean allowRetry;
    /**
     * Boxed Integer, so null can pass straight through to the target, since nothing here unboxes
     * it.
     */
    private final java.lang.Integer retryCount;
    private final android.content.Context context;
    private final com.norlazo.clientLibrary.Managers.ConnectionManager.ServerRequestCompletionHandler completionHandler;

    /**
     * Callers must follow this exact order; swapping the two Boolean flags would compile without
     * error.
     */
    public ConnectionManager1ErrorCallback2(com.norlazo.clientLibrary.Managers.ConnectionManager$1 outer, com.norlazo.clientLibrary.Managers.ConnectionManager.ConnectionType connectionType, java.lang.String message, org.json.JSONObject params, com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate delegate, java.lang.Boolean showDialog, java.lang.Boolean allowRetry, java.lang.Integer retryCount, android.content.Context context, com.norlazo.clientLibrary.Managers.ConnectionManager.ServerRequestCompletionHandler completionHandler) {
        this.outer = outer;
        this.connectionType = connectionType;
        this.message = message;
        this.params = params;
        this.delegate = delegate;
        this.showDialog = showDialog;
        this.allowRetry = allowRetry;
        this.retryCount = retryCount;
        this.context = context;
        this.completionHandler = completionHandler;
    }

    @Override
    public final void actUponError() {
        // Field order is kept here to match the parameters of _lambda$null$2.
        com.norlazo.clientLibrary.Managers.ConnectionManager$1._lambda$null$2(outer, connectionType, message, params , delegate, showDialog, allowRetry, retryCount, context, completionHandler);
    }
}
