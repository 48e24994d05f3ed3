package com.ixnolin.myapplication;

import static com.ixnolin.myapplication.PiFragmentTest.calculate;
import static com.ixnolin.myapplication.PiFragmentTest.fill;
import static com.ixnolin.myapplication.PiFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SiFragmentTest extends AppTestBase {

    static SI_Fragment open() {
        Ductulator screen = Robolectric.buildActivity(Ductulator.class).setup().get();
        screen.findViewById(R.id.si).performClick();
        return (SI_Fragment) DuctulatorTest.shown(screen);
    }

    @Test
    public void calculateConvertsToImperialAndBack() {
        SI_Fragment si = open();
        fill(si.view, "1700", "10", "");
        // 1700 m3/h is 1000 cfm and 0.816195 Pa/m is 0.1 in. wg per 100 ft: a 13.90 in duct
        calculate(si.view, R.id.friction, "0.816195", R.id.dia, "353.06");
        assertEquals("8.16", si.presdrop.getText().toString());
        assertEquals("1700.00", si.cfm1.getText().toString());
        assertEquals("4.82", si.velocity1.getText().toString());
        assertEquals("0.82", si.friction1.getText().toString());
        assertEquals(7, si.mRecyclerView.getAdapter().getItemCount());
        assertEquals("3.5", si.aspectratio.getText().toString());
        assertEquals("683.0", si.userwidth.getText().toString());
        assertEquals("171.0", si.userheight.getText().toString());
    }

    @Test
    public void velocityAndDiameterDriversConvert() {
        SI_Fragment si = open();
        fill(si.view, "1700", "10", "");
        // 5 m/s is 984 fpm: D = 12 * sqrt(4 * (1000 / 984) / pi) = 13.65 in
        calculate(si.view, R.id.velocity, "5", R.id.dia, "346.71");
        assertEquals("5.00", si.velocity1.getText().toString());
        // the drop comes from the friction that 13.65 in gives, 0.894 Pa/m, over the 10 m entered
        assertEquals("8.94", si.presdrop.getText().toString());
        calculate(si.view, R.id.dia, "254", R.id.velocity, "9.32");
        assertEquals("254.00", si.dia1.getText().toString());

        si.cfm1.setText("");
        si.btn_calc.performClick();
        assertFalse(si.progressDialog.isShowing());
    }

    @Test
    public void commaLocaleStillSendsAndShowsPoints() {
        Locale.setDefault(Locale.GERMANY);
        SI_Fragment si = open();
        fill(si.view, "1700", "10", "");
        calculate(si.view, R.id.friction, "0.816195", R.id.dia, "353.06");
        calculate(si.view, R.id.velocity, "5", R.id.dia, "346.71");
    }

    @Test
    public void nullSizesNeverBecomeRows() {
        SI_Fragment si = open();
        fill(si.view, "170", "10", "0.8");
        calculate(si.view, R.id.velocity, "4", R.id.velocity, "4.00");
        await(() -> si.mRecyclerView.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.00 | 4 x 4 | 112x112\n", rows(si.mRecyclerView));
    }

    @Test
    public void userDuctFillsTheOtherSideInMm() {
        SI_Fragment si = open();
        si.userwidth.setText("500");
        si.userduct.performClick();
        assertEquals("", si.userheight.getText().toString());
        si.dia1.setText("353.06");
        si.userduct.performClick();
        awaitText(si.userheight);
        // 500 mm is 19.69 in; De(19.69 in, 8.56 in) = 13.90 in, and 8.56 in is 217.42 mm
        assertEquals("217.42", si.userheight.getText().toString());
        assertEquals("2.30", si.aspectratio.getText().toString());
    }
}
