/*
 * Captures a request's settings, its completion handler and a dialog when built, then on each
 * click forwards every captured value and the clicked view to the static method
 * ConnectionManager$1._lambda$null$10. Nothing is decided or checked here, so the effect of the
 * click rests wholly with that method. All fields are final, so a listener for other request
 * values has to be a new instance.
 */
package com.norlazo.clientLibrary.Managers;

/**
 * Passes the click, with the captured request state and dialog, on to ConnectionManager$1.
 */
public final  class ConnectionManager1ClickListener10 implements android.view.View.OnClickListener
{
    private final com.norlazo.clientLibrary.Managers.ConnectionManager$1 outer;
    private final java.lang.String message;
    private final com.norlazo.clientLibrary.Managers.ConnectionManager.ConnectionType connectionType;
    private final org.json.JSONObject params;
    private final com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate delegate;
    /**
     * showDialog and allowRetry are both Boolean, so exchanging them anywhere along the chain
     * still compiles yet swaps their meaning; as boxed values either may be null and is passed on
     * as is.
     */
    private final java.lang.Boolean showDialog;
    private final java.lang.Boolean allowRetry;
    private final java.lang.Integer retryCount;
    private final android.content.Context context;
    private final com.norlazo.clientLibrary.Managers.ConnectionManager.ServerRequestCompletionHandler completionHandler;
    private final com.norlazo.clientLibrary.CustomedDialog.CustomDialog dialog;

    /**
     * Here message comes before connectionType, the reverse of ConnectionManager1ClickListener5,
     * so calls to the two constructors are written differently.
     */
    public ConnectionManager1ClickListener10(com.norlazo.clientLibrary.Managers.ConnectionManager$1 outer, java.lang.String message, com.norlazo.clientLibrary.Managers.ConnectionManager.ConnectionType connectionType, org.json.JSONObject params, com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate delegate, java.lang.Boolean showDialog, java.lang.Boolean allowRetry, java.lang.Integer retryCount, android.content.Context context, com.norlazo.clientLibrary.Managers.ConnectionManager.ServerRequestCompletionHandler completionHandler, com.norlazo.clientLibrary.CustomedDialog.CustomDialog dialog) {
        this.outer = outer;
        this.message = message;
        this.connectionType = connectionType;
        this.params = params;
        this.delegate = delegate;
        this.showDialog = showDialog;
        this.allowRetry = allowRetry;
        this.retryCount = retryCount;
        this.context = context;
        this.completionHandler = completionHandler;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(android.view.View view) {
        // The arguments follow field order with the view last, and this order must mirror the
        // parameter list of _lambda$null$10.
        com.norlazo.clientLibrary.Managers.ConnectionManager$1._lambda$null$10(outer, message, connectionType, params, delegate, showDialog, allowRetry, retryCount, context, completionHandler, dialog, view);
    }
}
