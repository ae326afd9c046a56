package com.norlazo.clientLibrary.Menu.Settings;

public class AppCompatPreferenceActivity extends android.preference.PreferenceActivity {
}
