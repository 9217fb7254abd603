package com.TalviMex.android.tcyclassrooms.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.TalviMex.android.tcyclassrooms.TCYClassrooms;
import com.TalviMex.android.tcyclassrooms.database.DBHelper;

import org.json.JSONObject;

public class CommonUtilities {
    /** The app server's base URL. */
    static final String DOMAIN_TWO = "https://demo.example";

    private static ProgressDialog loader;

    public enum logs {e}

    public enum SERVICE_TYPE {ONLINE_SESSIONS}

    public static void _Log(logs level, String tag, String msg) {
        if (level == logs.e)
            Log.e(tag, String.valueOf(msg));
    }

    /** Shows the one loader with this message, in place of any loader that shows. */
    public static void showLoadingAdarsh(Context context, String message, boolean cancelable) {
        hideLoadingAdarsh();
        loader = new ProgressDialog(context);
        loader.setMessage(message);
        loader.setCancelable(cancelable);
        loader.show();
    }

    public static void hideLoadingAdarsh() {
        if (loader != null && loader.isShowing())
            loader.dismiss();
        loader = null;
    }

    public static String getDomainTwoUrl(Context context) {
        return DOMAIN_TWO;
    }

    /** True when the answer is JSON whose "status" is "success". */
    public static boolean checkSuccess(String response) {
        try {
            return "success".equals(new JSONObject(response).optString("status"));
        } catch (Exception e) {
            return false;
        }
    }

    /** The application's one DBHelper. */
    public static DBHelper getDBObject(Context context) {
        TCYClassrooms app = (TCYClassrooms) context.getApplicationContext();
        if (app.dbHelper == null)
            app.dbHelper = new DBHelper(app);
        return app.dbHelper;
    }

    /** The given token, or the saved "token" preference when the given one is null or empty. */
    public static String getToken(Context context, String token) {
        return token == null || token.isEmpty() ? SharedPrefManager.getPrefVal(context, "token") : token;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
