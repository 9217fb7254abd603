/*
 * Exercises the sessions list through MainActivity under Robolectric. It checks one row for each
 * session or the empty message, and the countdown ticking each second until the handler is
 * stopped. It also checks that Open link starts a view Intent, and that Join fetches a token
 * before joining, along with Join's failure paths. AppServer.start provides the server the join
 * tests talk to. The "ZoomSDK" log, the latest toast and the latest dialog show what happened.
 */
package com.TalviMex.android.tcyclassrooms;

import static com.TalviMex.android.tcyclassrooms.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import appserver.AppServer;

import com.TalviMex.android.tcyclassrooms.models.SessionHandler;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {
    static SessionHandler session(String account, long startTime) {
        // With currentTime 0, startTime is the seconds until the start; 0 makes the row read
        // "Live".
        return new SessionHandler(account, "8123456789", "pw1", "Topic " + account, "https://meet.example/" + account, startTime, 0);
    }

    static View row(MainActivity activity, int index) {
        // Indexes the RecyclerView's child views, which here are its laid-out rows.
        return ((RecyclerView) activity.findViewById(R.id.rec_pastSession)).getChildAt(index);
    }

    @Test
    public void showsOneRowPerSessionOrOnlyTheEmptyMessage() {
        MainActivity activity = launch(intent(session("A1", 3600), session("A2", 0)));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rec_pastSession)).getChildCount());
        // Row 1 is session A2, whose start time 0 is already reached, so it reads "Live".
        assertEquals(List.of("Topic A2", "Live"), List.of(text(row(activity, 1), R.id.topic), text(row(activity, 1), R.id.countdown)));
        assertEquals(View.GONE, activity.findViewById(R.id.no_item).getVisibility());

        MainActivity empty = launch(intent());
        // With no sessions, the no_item message shows and the list is hidden.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_item).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.rec_pastSession).getVisibility());
    }

    @Test
    public void countdownTicksEverySecondUntilStopped() {
        MainActivity activity = launch(intent(session("A1", 3600)));
        // One second has already been counted down from 3600 by the time the row is read.
        assertEquals("0:59:59", text(row(activity, 0), R.id.countdown));
        FragmentManager fragments = activity.getSupportFragmentManager(); // view made again
        // Detaching and attaching again rebuilds the fragment's view, so the ticking is checked
        // against a new view.
        fragments.beginTransaction().detach(activity.sessionsFragment).commitNow();
        fragments.beginTransaction().attach(activity.sessionsFragment).commitNow();
        // After 3.1 s of looper time the row reads 0:59:55, four ticks on from 0:59:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("0:59:55", text(row(activity, 0), R.id.countdown));
        activity.sessionsFragment.stop_handler();
        // After stop_handler the same time passes with no change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("0:59:55", text(row(activity, 0), R.id.countdown));
    }

    @Test
    public void openLinkStartsAViewIntentForTheSessionsLink() {
        MainActivity activity = launch(intent(session("A1", 3600)));
        row(activity, 0).findViewById(R.id.btn_link).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://meet.example/A1", started.getDataString());
    }

    @Test
    public void joinFetchesATokenAndJoinsTheMeetingUnderTheSavedName() throws Exception {
        login("Asha", "");
        try (AppServer server = AppServer.start()) {
            row(launch(intent(session("A1", 3600))), 0).findViewById(R.id.btn_join).performClick();
            // A dialog shows at once after the click.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // hidden once the meeting reports in-meeting
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ZoomSDK");
        // The last ZoomSDK log line names the session code and the saved name.
        assertEquals("join meeting 8123456789 as Asha", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void joinFailuresHideTheLoaderAndSayWhy() throws Exception {
        try (AppServer server = AppServer.start()) {
            // An empty account id ends in the toast below, with the dialog hidden.
            MainActivity activity = launch(intent(session("", 3600)));
            row(activity, 0).findViewById(R.id.btn_join).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("No online session for this account", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // initializeSdk given a malformed token shows the SDK failure toast.
            activity.sessionsFragment.initializeSdk("not-a-jwt", session("A1", 3600));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("ZoomSDK Failed Try Again ...", ShadowToast.getTextOfLatestToast());
        }
    }
}
