package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' InviteEvent: the way a friend was invited.
 */
public class InviteEvent extends AnswersEvent<InviteEvent> {
    public InviteEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }

    @Override
    String name() {
        return "Invite";
    }
}
