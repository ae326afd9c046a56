package com.norlazo.clientLibrary.Interfaces;

/**
 * Interface used as a model for dialogs to check validity of a view on validate.
 */
public interface IsValid {

    /**
     * Dialogs call this on validate to decide whether the view's content is acceptable.
     */
    public boolean isValid();
}
