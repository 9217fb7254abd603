/* Stand-in for the Zoom meeting SDK (not served here; the real one needs a device). */
package us.zoom.sdk;

public class JoinMeetingParams {
    public String displayName;
    public String meetingNo;
    public String password;
}
