/*
 * Drives the rating prompt through real Ductulator screens, relying on the launch count and stop
 * flag that persist in preferences across screen instances within one test.
 */
package com.ixnolin.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AppRaterTest extends AppTestBase {

    /** Opens the calculator, then comes back to PI_Fragment until it has opened that many times. */
    static AlertDialog openPi(int times) {
        Ductulator screen = Robolectric.buildActivity(Ductulator.class).setup().get();
        // One opening comes from setup and each pass adds one more, so times = 3 makes 1 + 2 = 3
        // openings.
        for (int i = 1; i < times; i++) {
            screen.findViewById(R.id.si).performClick();
            DuctulatorTest.shown(screen);
            screen.findViewById(R.id.pi).performClick();
            DuctulatorTest.shown(screen);
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog is remembered until ShadowDialog.reset, so a dialog that is no longer
        // showing counts as none.
        return prompt != null && prompt.isShowing() ? prompt : null;
    }

    @Test
    public void asksFromTheThirdLaunchAndRatingOpensStore() {
        assertNull(openPi(2));
        // After the two earlier openings, this third one reaches the threshold.
        AlertDialog prompt = openPi(1);
        assertNotNull(prompt);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.ixnolin.myapplication", nextStarted().getDataString());

        ShadowDialog.reset();
        // Reset clears the remembered dialog; a fourth opening then finds the stop flag set.
        assertNull(openPi(1));
    }

    @Test
    public void noThanksStopsAsking() {
        openPi(3).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        // After No thanks, openings four and five ask nothing.
        assertNull(openPi(2));
    }
}
