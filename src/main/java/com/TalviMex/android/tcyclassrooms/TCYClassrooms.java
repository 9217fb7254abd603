package com.TalviMex.android.tcyclassrooms;

import android.app.Application;

import com.TalviMex.android.tcyclassrooms.database.DBHelper;

/** The application. token is the upload token that each server answer hands on to the next request. */
public class TCYClassrooms extends Application {
    public static String token = "";

    /** Made by CommonUtilities.getDBObject. */
    public DBHelper dbHelper;
}
