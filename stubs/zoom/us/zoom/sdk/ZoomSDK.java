/* Stand-in for the Zoom meeting SDK (not served here; the real one needs a device). */
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Initialises when given a token of a JWT's three dot-separated parts, and answers on the main thread. */
public class ZoomSDK {
    private static final ZoomSDK instance = new ZoomSDK();
    boolean initialized;
    private final MeetingService meetingService = new MeetingService(this);

    public static ZoomSDK getInstance() {
        return instance;
    }

    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        boolean jwt = params.jwtToken != null && params.jwtToken.matches("[^.]+\\.[^.]+\\.[^.]+");
        initialized = jwt;
        new Handler(Looper.getMainLooper()).post(() -> listener.onZoomSDKInitializeResult(
                jwt ? ZoomError.ZOOM_ERROR_SUCCESS : ZoomError.ZOOM_ERROR_INVALID_ARGUMENTS, 0));
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }
}
