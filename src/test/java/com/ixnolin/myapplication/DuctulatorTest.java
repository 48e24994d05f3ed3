/*
 * Checks the activity's fragment switching, its one-item menu, and that a screen survives the ad
 * timer and a full lifecycle.
 */
package com.ixnolin.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DuctulatorTest extends AppTestBase {

    static Fragment shown(Ductulator screen) {
        // Fragment transactions commit asynchronously, so the looper is idled before the container
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void switchesBetweenPiAndSiAndOpensProfile() {
        Ductulator screen = Robolectric.buildActivity(Ductulator.class).setup().get();
        assertTrue(shown(screen) instanceof PI_Fragment);
        screen.findViewById(R.id.si).performClick();
        assertTrue(shown(screen) instanceof SI_Fragment);
        screen.findViewById(R.id.pi).performClick();
        assertTrue(shown(screen) instanceof PI_Fragment);

        // The PopupMenu only supplies a real Menu object to pass into the activity's menu
        // callbacks.
        Menu menu = new PopupMenu(screen, screen.findViewById(R.id.pi)).getMenu();
        screen.onCreateOptionsMenu(menu);
        assertEquals("Profile", menu.getItem(0).getTitle().toString());
        screen.onOptionsItemSelected(menu.getItem(0));
        // Only the intent is checked; Robolectric records the start without launching the profile.
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void screensRunWithTheAdStandIn() {
        ActivityController<Ductulator> controller = Robolectric.buildActivity(Ductulator.class).setup();
        // PI_Fragment's interstitial timer: first try at 20 s, then every 60 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        controller.get().findViewById(R.id.si).performClick();
        Fragment si = shown(controller.get());
        // The SI screen's layout inflates its ad view as an AdView.
        assertTrue(si.getView().findViewById(R.id.ad_view) instanceof AdView);
        // Walks pause, resume, stop and destroy; the test fails if any of these callbacks throws.
        controller.pause().resume().pause().stop().destroy();
    }
}
