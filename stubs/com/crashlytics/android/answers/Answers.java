/*
 * Logs each event at debug level, tag Answers, as name plus attributes.
 */
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Fabric's Answers (analytics). Events go to logcat only, never to a server.
 */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logSignUp(SignUpEvent event) {
        log(event);
    }

    public void logLogin(LoginEvent event) {
        log(event);
    }

    public void logInvite(InviteEvent event) {
        log(event);
    }

    private static void log(AnswersEvent<?> event) {
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
        Log.d("Answers", event.toString());
    }
}
