/*
 * Builds the start screen from the launching Intent. A sessions list fragment fills the content
 * area. When the Intent carries both sheets and a barcode, an upload dialog opens over it, with
 * all the Intent's extras as its arguments. The fragment is kept in a field so onDestroy can stop
 * its handler.
 */
package com.TalviMex.android.tcyclassrooms;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.TalviMex.android.tcyclassrooms.fragments.UpcomingSessionsfragment;
import com.TalviMex.android.tcyclassrooms.fragments.UploadDialogFragment;
import com.TalviMex.android.tcyclassrooms.models.SessionHandler;

import java.util.ArrayList;
import java.util.List;

/** The start: the Intent's "sessions" and, given "data" (the sheets) and "barcode", the upload dialog. */
public class MainActivity extends FragmentActivity {
    UpcomingSessionsfragment sessionsFragment;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // The screens are built anew from the Intent: their fragments take their lists in constructors.
        super.onCreate(null);
        Intent intent = getIntent();
        List<SessionHandler> sessions = (List<SessionHandler>) intent.getSerializableExtra("sessions");
        // A missing "sessions" extra becomes an empty list, so the fragment is never given null.
        sessionsFragment = new UpcomingSessionsfragment(sessions != null ? sessions : new ArrayList<>());
        // commitNow adds the fragment at once, before the dialog below is shown.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, sessionsFragment).commitNow();
        if (intent.hasExtra("data") && intent.hasExtra("barcode")) {
            UploadDialogFragment dialog = new UploadDialogFragment();
            dialog.setArguments(intent.getExtras());
            // The callback handed to the dialog dismisses that same dialog.
            dialog.setCommunication(dialog::dismiss);
            dialog.show(getSupportFragmentManager(), "upload");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the fragment's handler before the activity goes; SessionsTest shows this halts the
        // countdown ticks.
        sessionsFragment.stop_handler();
        super.onDestroy();
    }
}
