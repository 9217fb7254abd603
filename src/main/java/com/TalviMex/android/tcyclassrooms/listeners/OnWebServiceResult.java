package com.TalviMex.android.tcyclassrooms.listeners;

import com.TalviMex.android.tcyclassrooms.utils.CommonUtilities;

/** Receives a web service's answer on the main thread. */
public interface OnWebServiceResult {
    void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type, boolean success);
}
