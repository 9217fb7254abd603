package com.TalviMex.android.tcyclassrooms.utils;

import android.content.Context;

/** The app's preferences ("name", "beta_id", "token"), written at login. */
public class SharedPrefManager {
    public static final String PREF_NAME = "TCYClassrooms";

    /** The preference's value, "" when it is not set. */
    public static String getPrefVal(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
