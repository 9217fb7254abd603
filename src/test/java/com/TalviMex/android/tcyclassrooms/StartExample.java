/*
 * Runs the start example end to end with the user logged in. MainActivity opens with two sessions,
 * Algebra an hour and a half away and Physics live, plus two 1600 by 2200 sheets and barcode "0".
 * Once the dialog says every sheet is uploaded, it prints the session rows, the dialog's status
 * and sheet texts, and what the server stored for each upload.
 */
package com.TalviMex.android.tcyclassrooms;

import static com.TalviMex.android.tcyclassrooms.AppHost.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import appserver.AppServer;

import com.TalviMex.android.tcyclassrooms.models.SessionHandler;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start example (README): two sessions and two sheets to upload, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() throws Exception {
        try (AppServer server = AppServer.start()) {
            login("Asha", "login-token");
            // Start time 5400 against current time 0 is 90 minutes away; Physics, with start time
            // 0, reads "Live".
            MainActivity activity = launch(intent(new SessionHandler("A1", "8123456789", "pw1", "Algebra", "https://meet.example/1", 5400, 0),
                    new SessionHandler("A2", "8987654321", "pw2", "Physics", "https://meet.example/2", 0, 0))
                    .putExtra("barcode", "0").putExtra("data", new ArrayList<>(List.of(sheet("1", 1600, 2200), sheet("2", 1600, 2200)))));
            finished(activity);
            RecyclerView rows = activity.findViewById(R.id.rec_pastSession);
            for (int i = 0; i < rows.getChildCount(); i++)
                System.out.println("Session row: " + text(rows.getChildAt(i), R.id.topic) + " | " + text(rows.getChildAt(i), R.id.countdown));
            View dialog = dialog(activity);
            System.out.println("Upload dialog: " + text(dialog, R.id.current_upload_status) + " | " + text(dialog, R.id.tv_sheets));
            for (AppServer.Upload upload : server.uploads)
                System.out.println("Server stored: " + upload.address() + " " + upload.fields() + ", photo of "
                        + upload.photo().length + " bytes, lot " + upload.lot());
        }
    }
}
