package com.norlazo.clientLibrary.CustomedViews;

public class RadioButtonPreference extends android.preference.Preference {
}
