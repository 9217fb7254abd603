/* Stand-in for the Zoom meeting SDK (not served here; the real one needs a device). */
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Joins a meeting once the SDK is initialised: tells its listeners CONNECTING, then INMEETING. */
public class MeetingService {
    private final ZoomSDK sdk;
    private final List<MeetingServiceListener> listeners = new CopyOnWriteArrayList<>();

    MeetingService(ZoomSDK sdk) {
        this.sdk = sdk;
    }

    public void addListener(MeetingServiceListener listener) {
        listeners.add(listener);
    }

    public void joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        boolean joined = sdk.initialized && params.meetingNo != null && !params.meetingNo.isEmpty();
        if (joined)
            Log.i("ZoomSDK", "join meeting " + params.meetingNo + " as " + params.displayName);
        Handler main = new Handler(Looper.getMainLooper());
        for (MeetingStatus status : joined ? new MeetingStatus[]{MeetingStatus.MEETING_STATUS_CONNECTING,
                MeetingStatus.MEETING_STATUS_INMEETING} : new MeetingStatus[]{MeetingStatus.MEETING_STATUS_FAILED})
            main.post(() -> {
                for (MeetingServiceListener listener : listeners)
                    listener.onMeetingStatusChanged(status, 0, 0);
            });
    }
}
