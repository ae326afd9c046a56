package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/**
 * Stand-in for the Places SDK's AutocompletePrediction: one suggested place. A style passed to
 * a text getter is put on the parts that matched the typed text; null gives plain text.
 */
public final class AutocompletePrediction {
    private final String placeId;
    private final String fullText;
    private final String primaryText;
    private final String secondaryText;
    private final int[] fullMatches;
    private final int[] primaryMatches;

    /** Matches are offset, length pairs. */
    public AutocompletePrediction(String placeId, String fullText, String primaryText, String secondaryText,
                                  int[] fullMatches, int[] primaryMatches) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.fullMatches = fullMatches;
        this.primaryMatches = primaryMatches;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getFullText(CharacterStyle style) {
        return styled(fullText, fullMatches, style);
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return styled(primaryText, primaryMatches, style);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        // In this stub the secondary text is never styled, whatever style is passed, while the
        // SDK's getSecondaryText puts a given style on the parts that matched.
        return styled(secondaryText, new int[0], style);
    }

    private static SpannableString styled(String text, int[] matches, CharacterStyle style) {
        SpannableString result = new SpannableString(text);
        for (int i = 0; style != null && i + 1 < matches.length; i += 2) {
            int start = Math.min(matches[i], text.length());
            int end = Math.min(matches[i] + matches[i + 1], text.length());
            if (start < end) {
                result.setSpan(CharacterStyle.wrap(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
