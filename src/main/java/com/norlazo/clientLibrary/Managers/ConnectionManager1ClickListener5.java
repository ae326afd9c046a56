/*
 * Holds the same eleven request values as ConnectionManager1ClickListener10, but on a click hands
 * them, with the clicked view, to ConnectionManager$1._lambda$null$5 instead. The listener makes
 * no choices of its own and only stores and forwards. Because the fields are final, the values
 * seen at click time are exactly those given to the constructor.
 */
package com.norlazo.clientLibrary.Managers;

/**
 * Passes the click, with the captured request state and dialog, on to ConnectionManager$1.
 */
public final  class ConnectionManager1ClickListener5 implements android.view.View.OnClickListener
{
    private final com.norlazo.clientLibrary.Managers.ConnectionManager$1 outer;
    private final com.norlazo.clientLibrary.Managers.ConnectionManager.ConnectionType connectionType;
    private final java.lang.String message;
    private final org.json.JSONObject params;
    private final com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate delegate;
    /**
     * showDialog and allowRetry share the Boolean type, so a swapped pair is not caught by the
     * compiler; either may also be null, since nothing here unboxes them.
     */
    private final java.lang.Boolean showDialog;
    private final java.lang.Boolean allowRetry;
    private final java.lang.Integer retryCount;
    private final android.content.Context context;
    private final com.norlazo.clientLibrary.Managers.ConnectionManager.ServerRequestCompletionHandler completionHandler;
    private final com.norlazo.clientLibrary.CustomedDialog.CustomDialog dialog;

    /**
     * connectionType precedes message here; the differing types String and ConnectionType make a
     * misplaced pair a compile error, unlike the two Boolean flags.
     */
    public ConnectionManager1ClickListener5(com.norlazo.clientLibrary.Managers.ConnectionManager$1 outer, com.norlazo.clientLibrary.Managers.ConnectionManager.ConnectionType connectionType, java.lang.String message, org.json.JSONObject params, com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate delegate, java.lang.Boolean showDialog, java.lang.Boolean allowRetry, java.lang.Integer retryCount, android.content.Context context, com.norlazo.clientLibrary.Managers.ConnectionManager.ServerRequestCompletionHandler completionHandler, com.norlazo.clientLibrary.CustomedDialog.CustomDialog dialog) {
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
        this.dialog = dialog;
    }

    @Override
    public final void onClick(android.view.View view) {
        // The argument order, with the view appended last, has to match _lambda$null$5 exactly.
        com.norlazo.clientLibrary.Managers.ConnectionManager$1._lambda$null$5(outer, connectionType, message, params, delegate, showDialog, allowRetry, retryCount, context, completionHandler, dialog, view);
    }
}
