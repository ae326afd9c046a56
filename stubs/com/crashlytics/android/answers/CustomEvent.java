package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' CustomEvent: an event with a name of the app's choosing.
 */
public class CustomEvent extends AnswersEvent<CustomEvent> {
    private final String eventName;

    public CustomEvent(String eventName) {
        if (eventName == null) {
            throw new NullPointerException("eventName must not be null");
        }
        this.eventName = eventName;
    }

    @Override
    String name() {
        return eventName;
    }
}
