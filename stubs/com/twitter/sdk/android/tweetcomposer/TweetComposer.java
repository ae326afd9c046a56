package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Twitter Kit's TweetComposer: show() offers the text to the apps that share text
 * (ACTION_SEND); with none installed it opens the web tweet page with the text instead.
 */
public class TweetComposer {
    public static class Builder {
        private final Context context;
        private String text;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder text(String text) {
            if (text == null) {
                throw new IllegalArgumentException("text must not be null.");
            }
            this.text = text;
            return this;
        }

        public void show() {
            String tweet = text == null ? "" : text;
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, tweet);
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(tweet)));
            if (!(context instanceof Activity)) {
                send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                // Any app that takes plain text through ACTION_SEND may get this, not only the
                // Twitter app the library aims at before it falls back to the web page.
                context.startActivity(send);
            } catch (ActivityNotFoundException e) {
                context.startActivity(web);
            }
        }
    }
}
