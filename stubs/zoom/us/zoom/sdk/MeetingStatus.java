/* Stand-in for the Zoom meeting SDK (not served here; the real one needs a device). */
package us.zoom.sdk;

public enum MeetingStatus {
    MEETING_STATUS_CONNECTING, MEETING_STATUS_INMEETING, MEETING_STATUS_IN_WAITING_ROOM,
    MEETING_STATUS_RECONNECTING, MEETING_STATUS_DISCONNECTING, MEETING_STATUS_FAILED
}
