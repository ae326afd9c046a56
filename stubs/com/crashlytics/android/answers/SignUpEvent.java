package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' SignUpEvent: how the user tried and whether it worked.
 */
public class SignUpEvent extends AnswersEvent<SignUpEvent> {
    public SignUpEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }

    public SignUpEvent putSuccess(boolean success) {
        attributes.put("success", success);
        return this;
    }

    @Override
    String name() {
        return "SignUp";
    }
}
