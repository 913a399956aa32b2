/*
 * Checks that Error_Activity's try-again button shows a toast and stays open while no network is
 * active, and once one is back opens MainActivity and finishes. The network state is switched
 * through Robolectric's ConnectivityManager shadow.
 */
package com.dordavia.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Error_ActivityTest {

    @Test
    public void tryAgainWaitsForTheNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the default active network so the second tap can restore it.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is the offline case the activity must detect.
        shadowOf(cm).setActiveNetworkInfo(null);
        Error_Activity activity = Robolectric.buildActivity(Error_Activity.class).setup().get();

        activity.findViewById(R.id.bt_try_again).performClick();
        assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
        // Offline, the tap must neither start a screen nor finish this one.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.bt_try_again).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
