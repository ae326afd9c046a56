/*
 * Stores ten request values at construction and, when actUponError fires, passes them unchanged to
 * the static method ConnectionManager$1._lambda$null$13. Because actUponError takes no arguments,
 * every value the error handling needs has to be captured beforehand, and only these final fields
 * are read at call time. Unlike the click listeners, this class carries no dialog or view.
 */
package com.norlazo.clientLibrary.Managers;

import com.norlazo.clientLibrary.Interfaces.ErrorCallFunction;

/**
 * Passes the error callback, with the captured request state, on to ConnectionManager$1.
 */
public final  class ConnectionManager1ErrorCallback13 implements ErrorCallFunction
{
    private final com.norlazo.clientLibrary.Managers.ConnectionManager$1 outer;
    private final com.norlazo.clientLibrary.Managers.ConnectionManager.ConnectionType connectionType;
    private final   java.lang.String message;
    private final org.json.JSONObject params;
    private final com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate delegate;
    private final java.lang.Boolean showDialog;
    private final java.lang.Boolean allowRetry;
    /**
     * retryCount is a boxed Integer, so a null can reach the target; this class neither checks nor
     * unboxes it.
     */
    private final java.lang.Integer retryCount;
    private final android.content.Context context;
    private final com.norlazo.clientLibrary.Managers.ConnectionManager.ServerRequestCompletionHandler completionHandler;

    /**
     * showDialog and allowRetry are both Boolean, so a construction site that swaps them would
     * still compile; keep callers aligned with this order.
     */
    public ConnectionManager1ErrorCallback13(com.norlazo.clientLibrary.Managers.ConnectionManager$1 outer, com.norlazo.clientLibrary.Managers.ConnectionManager.ConnectionType connectionType,   java.lang.String message, org.json.JSONObject params, com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate delegate, java.lang.Boolean showDialog, java.lang.Boolean allowRetry, java.lang.Integer retryCount, android.content.Context context, com.norlazo.clientLibrary.Managers.ConnectionManager.ServerRequestCompletionHandler completionHandler) {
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
        // Forwards the fields in declaration order, which must match the parameter list of
        // _lambda$null$13.
        com.norlazo.clientLibrary.Managers.ConnectionManager$1._lambda$null$13(outer, connectionType, message, params , delegate, showDialog, allowRetry, retryCount, context, completionHandler);
    }
}
