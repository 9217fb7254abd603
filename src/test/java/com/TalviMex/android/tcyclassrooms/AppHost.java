/*
 * Gathers helpers the Robolectric tests share: saving login preferences, building a MainActivity
 * Intent with sessions, launching the activity, writing PNG sheet images and waiting on the main
 * looper for a condition. finished and dialog reach the upload dialog through its "upload" tag and
 * read its status text.
 */
package com.TalviMex.android.tcyclassrooms;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.TalviMex.android.tcyclassrooms.model.UploadSheetBean;
import com.TalviMex.android.tcyclassrooms.utils.SharedPrefManager;

import java.io.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part for the tests and the start example. */
class AppHost {
    static final String DONE = "Status: All sheets are uploaded!";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void login(String name, String token) {
        // commit writes at once, so name, beta id and token are stored before the code under test
        // reads them.
        app().getSharedPreferences(SharedPrefManager.PREF_NAME, 0).edit()
                .putString("name", name).putString("beta_id", "B7").putString("token", token).commit();
    }

    static Intent intent(Object... sessions) {
        // The sessions are put in an ArrayList, which is Serializable; MainActivity reads it back
        // as a List. With no arguments the list is empty.
        return new Intent(app(), MainActivity.class).putExtra("sessions", new ArrayList<>(List.of(sessions)));
    }

    static MainActivity launch(Intent intent) {
        // setup takes the activity through create, start and resume; idling the looper then runs
        // what was posted during start-up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A sheet of test T1 with a PNG image of width x height px. */
    static UploadSheetBean sheet(String number, int width, int height) throws IOException {
        // Named by sheet number in the files folder, so the same number overwrites the earlier
        // image.
        File image = new File(app().getFilesDir(), "sheet" + number + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Status "0" marks it not uploaded; the lot id starts empty.
        return new UploadSheetBean("T1", "U1", number, image.getPath(), "", "O1", "P1", "0");
    }

    /** Runs the main looper, its clock standing, until the condition holds (20 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sleeping in real time between idles lets background network threads finish while the
        // looper's clock stays put.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void finished(MainActivity activity) throws InterruptedException {
        waitFor(() -> text(dialog(activity), R.id.current_upload_status).equals(DONE));
    }

    static View dialog(MainActivity activity) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("upload")).requireView();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
