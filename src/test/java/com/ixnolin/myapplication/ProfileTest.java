/*
 * Tests ProfileActivity with accounts made on the backend and logged in through the real Login
 * screen, so the profile reads what Login stored. Field edits go through spinner dialogs picked by
 * the helpers. Update is checked both on the phone, which is logged out, and on the backend, by
 * logging in again with a direct call.
 */
package com.ixnolin.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTestBase {

    /** Logs a new user in through the Login screen, then opens the profile. */
    static ProfileActivity open(String email) throws Exception {
        register(email, "secret");
        Login login = LoginTest.logIn(email, "secret");
        await(login::isFinishing);
        // Built only after login has finished, so the stored details are there when the profile
        // reads them.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Edit unlocks the fields, as the asserts in the first test show.
        profile.edit.performClick();
        return profile;
    }

    /** The dialog last shown that holds this view. */
    static Dialog shownWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first with no lower bound, so some shown dialog must hold the id, or the
        // index reaches -1 and get throws.
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
    }

    static void pick(int position) {
        Dialog dialog = shownWith(R.id.spin);
        ((Spinner) dialog.findViewById(R.id.spin)).setSelection(position);
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void showsDetailsAndUpdateLogsOut() throws Exception {
        // Opened before any login and without pressing Edit, so phone and Update start disabled.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertFalse(profile.phone.isEnabled());
        assertFalse(profile.update.isEnabled());

        profile = open("profile@example.com");
        assertEquals("Ada Lee", profile.name.getText().toString());
        assertEquals("profile@example.com", profile.email.getText().toString());
        assertEquals("India", profile.ed_country.getText().toString());
        // The company that Login stored as the text "null" shows as empty, with a hint instead.
        assertEquals("", profile.company.getText().toString());
        assertEquals("Write Company name", profile.company.getHint().toString());
        assertTrue(profile.phone.isEnabled());
        assertFalse(profile.edit.isEnabled());

        profile.phone.setText("9123456789");
        profile.company.setText("Acme");
        profile.update.performClick();
        awaitToast("Updated Successfully,You have to logged in again");
        assertTrue(profile.isFinishing());
        // Update clears the logged-in flag and sends the user back to Login.
        assertFalse(SaveSharedPreference.getLoggedStatus(profile));
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        // The backend's login answer wraps its JSON in a string, hence the escaped quotes; the new
        // phone was saved and the state left as registered.
        assertTrue(call("/api/DuctCalc/LoginMep?email=profile@example.com&password=secret")
                .contains("\\\"Phone_No\\\":\\\"9123456789\\\",\\\"State\\\":\\\"Maharashtra\\\""));
        // The hint text was not sent as the company.
        assertFalse(call("/api/DuctCalc/LoginMep?email=profile@example.com&password=secret").contains("Write"));
    }

    @Test
    public void editDialogsFillTheirFields() throws Exception {
        ProfileActivity profile = open("dialogs@example.com");
        profile.indusedit.performClick();
        // Position 2 of the industry list is Plumbing, and position 1 of the gender list is Male.
        pick(2);
        assertEquals("Plumbing", profile.indus.getText().toString());
        profile.genderedit.performClick();
        pick(1);
        assertEquals("Male", profile.gender.getText().toString());

        profile.stateedit.performClick();
        // The location dialog loads its lists from the backend, so this waits until a city is
        // selected.
        await(() -> profile.city.getAdapter() != null && profile.city.getSelectedItem() != null);
        Dialog location = shownWith(R.id.city);
        location.findViewById(R.id.ok).performClick();
        assertFalse(location.isShowing());
        assertEquals(profile.country.getSelectedItem(), profile.ed_country.getText().toString());
        assertEquals(profile.state.getSelectedItem(), profile.state1.getText().toString());
        assertEquals(profile.city.getSelectedItem(), profile.city1.getText().toString());
        // Hungary is the preselected country, the same default the registration screen shows.
        assertEquals("Hungary", profile.ed_country.getText().toString());
    }

    @Test
    public void emptyPhoneCannotUpdate() throws Exception {
        ProfileActivity profile = open("nophone@example.com");
        profile.phone.setText("");
        profile.update.performClick();
        // The toast text starts with a space.
        awaitToast(" Can't Update");
        assertFalse(profile.isFinishing());
    }
}
