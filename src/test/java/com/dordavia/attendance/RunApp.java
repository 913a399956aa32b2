package com.dordavia.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import licence.LicenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app's launcher, MainActivity, in its host with the licence server stand-in running,
 * types the key given as -Dkey, taps Submit and prints what the user is shown. Not part of the
 * test run: mvn test -Dtest=RunApp -Dkey=YOUR-KEY
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        LicenceServer server = new LicenceServer();
        MainActivity.server = server.address();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.Licencekey)).setText(System.getProperty("key", ""));
        activity.findViewById(R.id.Submitbtn).performClick();
        System.out.println("Shown: " + ShadowToast.getTextOfLatestToast());

        long end = System.currentTimeMillis() + 10000;
        while ("Wait for a Second".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Licence server asked: api-verify?" + server.lastQuery());
        System.out.println("Shown: " + ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Next screen: " + (next == null ? "none, MainActivity stays" : next.getComponent().getClassName()));
        server.stop();
    }
}
