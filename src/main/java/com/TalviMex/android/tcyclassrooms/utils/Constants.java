/*
 * Holds the message shown when an action needs a network.
 */
package com.TalviMex.android.tcyclassrooms.utils;

public class Constants {
    public static final String NO_NETWORK = "No internet connection. Please connect and try again.";
}
