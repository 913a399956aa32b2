/*
 * Runs MainActivity, the licence-key screen, against a local LicenceServer whose address goes into
 * the static MainActivity.server before each test; the server is stopped after it. The tests cover
 * a refused key, a submit made offline through the keyboard's Done action, both buttons of the
 * GPS-off dialog, and the contact link. The server answers on another thread, so awaitToast polls
 * the main looper until the expected toast shows.
 */
package com.dordavia.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import licence.LicenceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LicenceServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test, bound to a free port, so its address must be read after it
        // starts.
        server = new LicenceServer();
        // Static, so it has to be set before any activity is built.
        MainActivity.server = server.address();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void refusedKeyIsReportedAndNotStored() throws Exception {
        // A known ANDROID_ID makes the uid in the query predictable.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText key = activity.findViewById(R.id.Licencekey);

        key.setText("AB C&D");
        activity.findViewById(R.id.Submitbtn).performClick();
        awaitToast("Invalid License Key");
        // The space and the ampersand are percent-encoded, so the key cannot split into extra
        // parameters; uid follows key.
        assertEquals("key=AB%20C%26D&uid=device-1", server.lastQuery());

        key.setText("");
        activity.findViewById(R.id.Submitbtn).performClick();
        awaitToast("Invalid License Key");
        // An empty key is still sent and refused in the same way.
        assertEquals("key=&uid=device-1", server.lastQuery());

        // A refused key leaves nothing stored under LICENSE_KEY.
        assertNull(new DbHandler(context).GetOption("LICENSE_KEY"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void doneWhileOfflineOpensErrorScreen() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.Licencekey)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Done on the key field acts as a submit; offline, it opens Error_Activity before any
        // request, so the server's lastQuery stays null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Error_Activity.class.getName(), next.getComponent().getClassName());
        assertNull(server.lastQuery());
    }

    @Test
    public void gpsOffAsksToOpenLocationSettings() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With GPS disabled, the activity shows its dialog during setup.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dismissal that the button posts before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(first).getNextStartedActivity());

        // A fresh activity is built because the first dialog is already dismissed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void contactUsOpensUrl() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.contact_us).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The link comes from R.string.url, opened with ACTION_VIEW.
        assertEquals(Uri.parse(activity.getString(R.string.url)), next.getData());
    }

    /** Volley answers on a background thread and posts to the main looper. */
    private void awaitToast(String text) throws InterruptedException {
        // Reset so that a toast from an earlier tap with the same text cannot end the wait.
        ShadowToast.reset();
        // Ten-second ceiling; if it passes, the assert below fails and shows the last toast seen.
        long end = System.currentTimeMillis() + 10000;
        while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
