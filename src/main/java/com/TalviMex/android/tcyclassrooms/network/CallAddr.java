package com.TalviMex.android.tcyclassrooms.network;

import android.content.Context;
import android.os.AsyncTask;

import com.TalviMex.android.tcyclassrooms.listeners.OnWebServiceResult;
import com.TalviMex.android.tcyclassrooms.utils.CommonUtilities;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * POSTs a form off the main thread and hands the answer's body, its service type and whether the
 * answer was a success to the listener on the main thread. On an IOException the body is "".
 */
public class CallAddr extends AsyncTask<Void, Void, Boolean> {
    private final String url;
    private final FormBody.Builder builder;
    private final CommonUtilities.SERVICE_TYPE serviceType;
    private final OnWebServiceResult listener;
    private String body = "";

    public CallAddr(Context context, String url, FormBody.Builder builder, CommonUtilities.SERVICE_TYPE serviceType,
                    OnWebServiceResult listener) {
        this.url = url;
        this.builder = builder;
        this.serviceType = serviceType;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            body = response.body().string();
            return response.isSuccessful();
        } catch (IOException e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", e.toString());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        listener.getWebResponse(body, serviceType, success);
    }
}
