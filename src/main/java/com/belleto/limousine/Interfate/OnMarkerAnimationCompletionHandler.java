/*
 * Declares a single no-argument callback, onComplete, that implementers run when notified.
 */
package com.belleto.limousine.Interfate;

public interface OnMarkerAnimationCompletionHandler {
    void onComplete();
}
