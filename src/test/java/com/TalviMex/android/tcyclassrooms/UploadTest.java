/*
 * Tests the upload dialog against AppServer. Sheets go up in order as compressed JPEGs, each
 * answer's token passed on to the next request. Uploaded sheets are skipped on the next launch,
 * and the barcode picks the endpoint. Failed answers are retried after 5 s, and Retry waits for
 * the network. A late answer after the dialog closes is dropped, and Dismiss closes the dialog
 * only when online. Each test starts with TCYClassrooms.token empty and "saved-token" in the
 * preferences.
 */
package com.TalviMex.android.tcyclassrooms;

import static com.TalviMex.android.tcyclassrooms.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.*;
import android.net.*;
import android.os.Looper;
import android.view.View;

import appserver.AppServer;

import com.TalviMex.android.tcyclassrooms.model.UploadSheetBean;
import com.TalviMex.android.tcyclassrooms.utils.CommonUtilities;
import com.TalviMex.android.tcyclassrooms.utils.Constants;

import java.util.*;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    AppServer server;
    NetworkInfo online;

    @Before
    public void start() throws Exception {
        // The token is static, so it is cleared here; otherwise one test's last answer token would
        // reach the next.
        TCYClassrooms.token = "";
        login("Asha", "saved-token");
        server = AppServer.start();
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    static MainActivity open(String barcode, UploadSheetBean... sheets) {
        return launch(intent().putExtra("barcode", barcode).putExtra("data", new ArrayList<>(List.of(sheets))));
    }

    /**
     * Going offline saves the active network info so that going online can put the same object
     * back; calling network(true) first would set null, since online is still unset.
     */
    void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!connected)
            online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(connected ? online : null);
    }

    @Test
    public void uploadsEverySheetInOrderSkipsThemNextTimeAndPicksTheEndpointByBarcode() throws Exception {
        MainActivity activity = open("0", sheet("1", 2000, 1500), sheet("2", 300, 400));
        finished(activity);
        assertEquals(View.VISIBLE, dialog(activity).findViewById(R.id.btn_dismiss).getVisibility());
        AppServer.Upload first = server.uploads.get(0), second = server.uploads.get(1);
        // Barcode "0" sends to the cms.example path; barcode "4711" below goes to demo.example.
        assertEquals("cms.example/apps/sheets_app/images_file.php?action=multiple_images", first.address());
        assertEquals(List.of("1", "2"), List.of(first.fields().get("sheet_no"), second.fields().get("sheet_no")));
        assertEquals((byte) 0xd8, first.photo()[1]); // a JPEG, not the PNG given, its longer side 1280 px
        Bitmap photo = BitmapFactory.decodeByteArray(first.photo(), 0, first.photo().length);
        // 2000 by 1500 scaled by 1280/2000 = 0.64 gives 1280 by 960.
        assertEquals(List.of(1280, 960), List.of(photo.getWidth(), photo.getHeight()));
        // The first request carries the saved token, the second the token the server answered with
        // for the first.
        assertEquals(List.of("saved-token", first.answerToken()), List.of(first.token(), second.token()));
        // The lot the server gave for sheet 1 is sent as sheet 2's paper_lot_id, and both rows are
        // stored as uploaded under it.
        assertEquals(first.lot(), second.fields().get("paper_lot_id"));
        assertEquals(2, DatabaseUtils.longForQuery(CommonUtilities.getDBObject(activity).getReadableDatabase(),
                "SELECT COUNT(*) FROM sheets WHERE upload_status = '1' AND lot_id = ?", new String[]{first.lot()}));

        // New images with the same test, user and sheet numbers: the database marks them uploaded,
        // so the dialog reads done at once and no request is made.
        MainActivity again = open("0", sheet("1", 20, 20), sheet("2", 20, 20));
        assertEquals(DONE, text(dialog(again), R.id.current_upload_status));
        assertEquals(2, server.server.getRequestCount());

        UploadSheetBean noLot = sheet("4", 20, 20);
        noLot.setPaper_lot_id(null);
        open("4711", sheet("3", 20, 20), noLot);
        waitFor(() -> ShadowToast.getLatestToast() != null); // sheet 4 can't be sent: the toast, on the UI thread
        // The third upload, sheet 3, went to the endpoint for barcode 4711.
        assertEquals("demo.example/application/upload_sheets.php?action=multiple_images", server.uploads.get(2).address());
    }

    @Test
    public void retrySendsTheSameSheetAgainAfterAFailedAnswerAndOnceTheNetworkIsBack() throws Exception {
        // Request 1 gets a JSON failure status, request 2 a malformed status line, and later ones
        // AppServer's usual answer.
        server.server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                int count = server.server.getRequestCount();
                return count == 1 ? new MockResponse().setBody("{\"status\":\"failure\"}")
                        : count == 2 ? new MockResponse().setStatus("HTTP/1.1 broken") : server.dispatch(request);
            }
        });
        // Offline before opening, so the dialog starts waiting for the network with Retry shown.
        network(false);
        MainActivity activity = open("0", sheet("1", 20, 20));
        assertEquals("Status: Waiting for network...", text(dialog(activity), R.id.current_upload_status));
        View retry = dialog(activity).findViewById(R.id.btn_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        network(true);
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        for (int sent = 1; sent < 3; sent++) { // a failed answer, then none: the sheet is sent again 5 s later
            waitFor(() -> text(dialog(activity), R.id.current_upload_status).equals("Status: Upload failed. Retrying..."));
            // Real time for the background request to reach the server before the count is
            // checked.
            Thread.sleep(500);
            assertEquals(sent, server.server.getRequestCount());
            // Advancing the looper 5 s fires the delayed resend.
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        }
        finished(activity);
        // Three requests in all, two failures then the success, all for sheet 1.
        assertEquals(3, server.server.getRequestCount());
        assertEquals("1", server.uploads.get(0).fields().get("sheet_no"));
    }

    @Test
    public void closingTheDialogDuringAnUploadDropsItsAnswer() throws Exception {
        server.server.setDispatcher(new QueueDispatcher());
        // The answer's headers come 500 ms late and carry token "late".
        server.server.enqueue(new MockResponse().setHeadersDelay(500, TimeUnit.MILLISECONDS).addHeader("token", "late"));
        open("0", sheet("1", 20, 20));
        // Blocks until the upload request has arrived, so the dialog closes while its answer is
        // pending.
        server.server.takeRequest();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Real time for the late answer to arrive; the token staying "saved-token" shows the
        // dropped answer set nothing.
        Thread.sleep(1000);
        assertEquals("saved-token", TCYClassrooms.token);
    }

    @Test
    public void dismissClosesTheDialogOnlyWhenOnline() {
        // Offline with no sheets, Dismiss only shows the no-network toast.
        network(false);
        MainActivity activity = open("0");
        dialog(activity).findViewById(R.id.btn_dismiss).performClick();
        assertEquals(Constants.NO_NETWORK, ShadowToast.getTextOfLatestToast());
        network(true);
        dialog(activity).findViewById(R.id.btn_dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Online, Dismiss removes the dialog fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("upload"));
    }
}
