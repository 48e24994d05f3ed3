/*
 * Tests the imperial sizing fragment against the backend. Helpers fill its fields, press Calculate
 * and wait for the answer. Some results appear right after the click, while the rectangle list and
 * the driver-based fields come later, so checks on those wait first.
 */
package com.ixnolin.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PiFragmentTest extends AppTestBase {

    static PI_Fragment open() {
        // The cast holds because a fresh Ductulator shows PI_Fragment first.
        return (PI_Fragment) DuctulatorTest.shown(Robolectric.buildActivity(Ductulator.class).setup().get());
    }

    /** The rows the list shows: ratio, inch size and mm size of each. */
    static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        // getChildCount counts only rows laid out on screen, not every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.ratio, R.id.inch, R.id.ductmm}) {
                // The cells of a row are joined with " | ", and each row ends with a newline after
                // its mm cell.
                rows.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append(id == R.id.ductmm ? "\n" : " | ");
            }
        }
        return rows.toString();
    }

    /** Types flow, length and friction into a sizing screen (PI or SI: the same ids). */
    static void fill(View screen, String flow, String length, String friction) {
        ((TextView) screen.findViewById(R.id.cfm)).setText(flow);
        ((TextView) screen.findViewById(R.id.ductlength)).setText(length);
        ((TextView) screen.findViewById(R.id.friction)).setText(friction);
    }

    /** Types into the driving field, presses Calculate and waits until the shown field reads result. */
    static void calculate(View screen, int driver, String value, int shown, String result) {
        ((TextView) screen.findViewById(driver)).setText(value);
        screen.findViewById(R.id.btn).performClick();
        // Waits on the shown field because the result arrives after the network answer, not during
        // the click.
        await(() -> ((TextView) screen.findViewById(shown)).getText().toString().equals(result));
    }

    @Test
    public void calculateFillsResultsAndRectangles() {
        PI_Fragment pi = open();
        fill(pi.view, "1000", "50", "0.1");
        pi.btn_calc.performClick();
        // This is ready right after the click: 0.1 in. wg per 100 ft over 50 ft is 0.1 × 50 / 100
        // = 0.05.
        assertEquals("0.05", pi.presdrop.getText().toString());
        await(() -> pi.mRecyclerView.getChildCount() == 7);

        // With friction 0.1, the friction formula quoted below gives (0.109136 × 1000^1.9 /
        // 0.1)^(1/5.02) ≈ 13.90 in, and 1000 cfm over π × (13.90/12)² / 4 ≈ 1.054 ft² is about
        // 948.9 fpm.
        assertEquals("13.90", pi.dia1.getText().toString());
        assertEquals("948.92", pi.velocity1.getText().toString());
        assertEquals("0.1000", pi.friction1.getText().toString());
        assertEquals("1.00 | 13 x 13 | 323x323", rows(pi.mRecyclerView).split("\n")[0]);
        assertEquals(pi.mRecyclerView.getWidth(), pi.mRecyclerView.getChildAt(0).getWidth());
        assertEquals("3.5", pi.aspectratio.getText().toString());
        assertEquals("683.0", pi.userwidth.getText().toString());
        assertEquals("171.0", pi.userheight.getText().toString());
        assertFalse(pi.progressDialog.isShowing());
    }

    @Test
    public void eachDriverSendsItsOwnValue() {
        PI_Fragment pi = open();
        // velocity and diameter need neither friction nor length
        fill(pi.view, "1000", "", "");
        // velocity 800 fpm: D = 12 * sqrt(4 * (1000 / 800) / pi)
        calculate(pi.view, R.id.velocity, "800", R.id.velocity, "800.00");
        // Worked through: 1000 / 800 = 1.25 ft², √(4 × 1.25 / π) ≈ 1.2616 ft, and times 12 that is
        // 15.14 in.
        assertEquals("15.14", pi.dia1.getText().toString());
        assertEquals("", pi.presdrop.getText().toString());
        pi.ductlength1.setText("50");
        calculate(pi.view, R.id.dia, "12", R.id.dia, "12.00");
        // A 12 in duct has area π/4 ≈ 0.7854 ft², so 1000 / 0.7854 ≈ 1273.24 fpm; the drop check
        // below is half the friction because 50 ft is half of 100 ft.
        assertEquals("1273.24", pi.velocity1.getText().toString());
        // the drop over 50 ft follows the friction that the 12 in duct gives
        assertEquals(Double.parseDouble(pi.friction1.getText().toString()) / 2, Double.parseDouble(pi.presdrop.getText().toString()), 1e-9);
        // friction 0.2 in. wg per 100 ft: D = (0.109136 * 1000^1.9 / 0.2)^(1 / 5.02)
        calculate(pi.view, R.id.friction, "0.2", R.id.dia, "12.11");
        // The 0.2 driver gives (0.109136 × 1000^1.9 / 0.2)^(1/5.02) ≈ 12.11 in, and the friction
        // field shows the typed 0.2 to four decimals.
        assertEquals("0.2000", pi.friction1.getText().toString());
    }

    @Test
    public void nullSizesNeverBecomeRows() {
        PI_Fragment pi = open();
        fill(pi.view, "100", "100", "0.1");
        calculate(pi.view, R.id.velocity, "800", R.id.velocity, "800.00");
        // Waits for the answer to install the list's adapter, then idles once more so its rows are
        // laid out.
        await(() -> pi.mRecyclerView.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // 100 cfm yields exactly one laid-out row: 4 x 4 in and 111x111 mm.
        assertEquals("1.00 | 4 x 4 | 111x111\n", rows(pi.mRecyclerView));
    }

    @Test
    public void backendDownShowsNetworkProblem() {
        // Points the proxy at a port with nothing listening, so the request fails.
        backendDown();
        PI_Fragment pi = open();
        fill(pi.view, "1000", "100", "0.1");
        pi.btn_calc.performClick();
        awaitToast("Network problem");
        assertFalse(pi.progressDialog.isShowing());
        assertEquals("", pi.dia1.getText().toString());
    }

    @Test
    public void userDuctFillsTheOtherSideAndRatio() {
        PI_Fragment pi = open();
        pi.dia1.setText("13.9");
        pi.userduct.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // With a diameter but neither side typed, the click fills nothing within half a second.
        assertEquals("", pi.userheight.getText().toString() + pi.userwidth.getText() + pi.aspectratio.getText());

        pi.userwidth.setText("20");
        pi.userduct.performClick();
        awaitText(pi.userheight);
        assertEquals("8.46", pi.userheight.getText().toString());
        // The ratio is the wider side over the narrower one: 20 / 8.46 ≈ 2.36, and later 40.98 / 5
        // ≈ 8.20.
        assertEquals("2.36", pi.aspectratio.getText().toString());

        pi.userheight.setText("5");
        pi.userduct.performClick();
        // Waits for a change because width already holds 20 from the step above.
        await(() -> !pi.userwidth.getText().toString().equals("20"));
        assertEquals("40.98", pi.userwidth.getText().toString());
        assertEquals("8.20", pi.aspectratio.getText().toString());
    }

    @Test
    public void redirectOpensStorePage() {
        open().Redirect.performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());
    }
}
