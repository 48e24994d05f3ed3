/*
 * Tests Registration against the backend. Helpers wait for the country, state and city lists to
 * load and fill every text field. Each test then checks one path: the Register button, the terms
 * checkbox, the cascading lists, or a lost connection.
 */
package com.ixnolin.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegistrationTest extends AppTestBase {

    /** The screen once its country, state and city lists have loaded, with every field filled. */
    static Registration filledIn(String email) {
        Registration screen = Robolectric.buildActivity(Registration.class).setup().get();
        // The lists load over the network after setup, so a city must be selected before filling.
        await(() -> screen.city.getAdapter() != null && screen.city.getSelectedItem() != null);
        return fill(screen, email);
    }

    static Registration fill(Registration screen, String email) {
        screen.name.setText("Ada");
        screen.lastname.setText("Lee");
        screen.email.setText(email);
        screen.password.setText("secret");
        screen.phone.setText("9876543210");
        ((CheckBox) screen.findViewById(R.id.tnc)).setChecked(true);
        // Checking the terms box just above is what enables Register, as the terms test shows.
        return screen;
    }

    static int count(Spinner spinner) {
        // Returns zero while a list has no adapter yet, so waits can poll before loading ends.
        return spinner.getAdapter() == null ? 0 : spinner.getAdapter().getCount();
    }

    @Test
    public void registerSavesDetailsAndOpensDuctulator() {
        Registration screen = filledIn("new@example.com");
        assertEquals("Hungary", screen.country.getSelectedItem());
        // A ten-digit phone leaves no error.
        assertNull(screen.phone.getError());
        screen.register.performClick();
        awaitToast("Successfully registered");

        assertEquals(Ductulator.class.getName(), nextStarted().getComponent().getClassName());
        SharedPreferences details = screen.getSharedPreferences("LoginDetails", Context.MODE_PRIVATE);
        assertEquals("new@example.com", details.getString("User_Email", ""));
        assertEquals(screen.state.getSelectedItem(), details.getString("State", ""));
        assertEquals(screen.city.getSelectedItem(), details.getString("City", ""));
        assertFalse(details.contains("User_Pass"));
    }

    @Test
    public void emptyFieldOrBadPhoneIsFlagged() {
        Registration screen = filledIn("empty@example.com");
        screen.phone.setText("12345");
        // Five digits are flagged as soon as the text changes, without pressing Register.
        assertEquals("InValid", screen.phone.getError().toString());

        screen.lastname.setText("");
        screen.register.performClick();
        // One empty field is enough to refuse.
        awaitToast("please enter data");
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        register("taken@example.com", "other");
        // Uses the same email as the account made directly above.
        filledIn("taken@example.com").register.performClick();
        awaitToast("Email Already Exist");
        // A refusal starts no activity.
        assertNull(nextStarted());
    }

    @Test
    public void termsLinkOpensPdfAndBoxGatesRegister() {
        Registration screen = Robolectric.buildActivity(Registration.class).setup().get();
        CheckBox terms = screen.findViewById(R.id.tnc);
        // Register starts disabled and follows the checkbox both ways.
        assertFalse(screen.register.isEnabled());
        terms.setChecked(true);
        assertTrue(screen.register.isEnabled());
        terms.setChecked(false);
        assertFalse(screen.register.isEnabled());

        screen.tc.performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://api.app-backend.example/Terms_and_Conditions.pdf", browser.getDataString());
    }

    @Test
    public void countryLoadsStatesAndStateLoadsCities() {
        Registration screen = filledIn("cascade@example.com");
        // Passing false turns off animation; choosing India makes the screen request India's
        // states.
        screen.country.setSelection(screen.arrayList_country.indexOf("India"), false);
        // Waits for India's list specifically, since Hungary's states stay there until the answer
        // arrives.
        await(() -> count(screen.state) > 0 && screen.state.getAdapter().getItem(0).equals("Andhra Pradesh"));
        for (int i = 0; i < count(screen.state); i++) {
            if (screen.state.getAdapter().getItem(i).equals("Maharashtra")) {
                screen.state.setSelection(i, false);
            }
        }
        // Maharashtra has four cities in the backend's data.
        await(() -> count(screen.city) == 4);
        assertEquals("Mumbai", screen.city.getAdapter().getItem(0));
        assertEquals("Nashik", screen.city.getAdapter().getItem(3));
    }

    @Test
    public void noBackendShowsPoorConnectionAndRegisterAsksForData() {
        // The backend is down before setup, so even the first country list fails to load.
        backendDown();
        Registration screen = Robolectric.buildActivity(Registration.class).setup().get();
        awaitToast("Poor Internet Connection");
        fill(screen, "offline@example.com").register.performClick();
        // With no lists loaded, fully typed fields still fail the check.
        awaitToast("please enter data");
    }

    @Test
    public void lostConnectionWhileChoosingCountryIsShown() {
        Registration screen = filledIn("lost@example.com");
        // The backend goes down only after the lists loaded, so only the country change fails.
        backendDown();
        screen.country.setSelection(screen.arrayList_country.indexOf("India"), false);
        awaitToast("Poor Internet Connection");
        // The progress dialog is dismissed on failure.
        assertFalse(screen.progressDialog.isShowing());
    }
}
