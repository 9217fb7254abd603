package com.TalviMex.android.tcyclassrooms;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.TalviMex.android.tcyclassrooms.utils.SharedPrefManager;

import java.util.*;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Does the host's part for the tests: the login's preferences, the Intent, the waiting. */
class AppHost {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void login(String name, String token) {
        app().getSharedPreferences(SharedPrefManager.PREF_NAME, 0).edit()
                .putString("name", name).putString("beta_id", "B7").putString("token", token).commit();
    }

    static Intent intent(Object... sessions) {
        return new Intent(app(), MainActivity.class).putExtra("sessions", new ArrayList<>(List.of(sessions)));
    }

    static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper, its clock standing, until the condition holds (20 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
