package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' LoginEvent: how the user tried and whether it worked.
 */
public class LoginEvent extends AnswersEvent<LoginEvent> {
    public LoginEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        attributes.put("success", success);
        return this;
    }

    @Override
    String name() {
        return "Login";
    }
}
