/*
 * Exercises Login against the backend started by AppTestBase. Accounts are made by direct calls,
 * then the screen is driven as a user would drive it, and results are read from preferences and
 * from the next started intent.
 */
package com.ixnolin.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

    /** Logs in through the Login screen, as the user would; returns the finished screen. */
    static Login logIn(String email, String password) {
        // The logged-in flag must be unset, otherwise onCreate returns before the fields are found
        // and they stay null.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.email.setText(email);
        login.password.setText(password);
        login.login.performClick();
        // This returns as soon as the request is queued; callers wait for finishing or a toast.
        return login;
    }

    @Test
    public void loginStoresDetailsAndOpensDuctulator() throws Exception {
        Robolectric.buildActivity(Login.class).setup().get().register.performClick();
        assertEquals(Registration.class.getName(), nextStarted().getComponent().getClassName());

        register("login@example.com", "secret");
        Login login = logIn("login@example.com", "secret");
        // The success path calls finish, so this waits for the network answer to arrive and be
        // handled.
        await(login::isFinishing);

        assertEquals(Ductulator.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(SaveSharedPreference.getLoggedStatus(login));
        SharedPreferences details = login.getSharedPreferences("LoginDetails", Context.MODE_PRIVATE);
        assertEquals("Ada", details.getString("First_Name", ""));
        assertEquals("India", details.getString("Country", ""));
        // The account made by register has no company, and Login stores that JSON null as the text
        // "null".
        assertEquals("null", details.getString("CompanyName", ""));
        assertFalse(details.contains("User_Pass"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        register("refused@example.com", "secret");
        Login login = logIn("refused@example.com", "guess");
        awaitToast("Wrong email or password");

        assertFalse(login.isFinishing());
        assertFalse(SaveSharedPreference.getLoggedStatus(login));
    }

    @Test
    public void loggedInUserGoesStraightToDuctulator() {
        // The flag is set before the activity exists, so onCreate takes the early branch.
        SaveSharedPreference.setLoggedIn(RuntimeEnvironment.getApplication(), true);
        Login login = Robolectric.buildActivity(Login.class).setup().get();

        assertTrue(login.isFinishing());
        assertEquals(Ductulator.class.getName(), nextStarted().getComponent().getClassName());
    }
}
