/*
 * Drives LoginActivity by typing into its fields and clicking login, then waits for the results
 * with Poll.until. A good sign-in must start MainActivity and store the logged-in flag, dealer id,
 * dealer settings and document list. Empty fields and a wrong password must leave the user signed
 * out.
 */
package com.zalleno.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.stubs.StubServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in (jobs 2 and 5): the user types into LoginActivity and taps Login; the app calls the
 * replacement gateway and PhoneServices.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LoginActivity login;

    @Before
    public void openSignIn() throws Exception {
        StubServer.start();
        // The server starts before the screen opens, so every call the screen makes can be
        // answered.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void signIn(String userName, String password) {
        ((EditText) login.findViewById(R.id.input_email)).setText(userName);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void directUserSignsInAndGetsDealerSettingsAndDocumentTypes() throws Exception {
        signIn("sales1", "Harbor#2024");

        Intent home = Poll.until(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, Preferences.getIsLoggedIn(context));
        assertEquals(101, Preferences.getDealerId(context));
        assertTrue(Preferences.getTotalSolution(context));
        assertEquals("Walk-in", Preferences.getDealerSettings(context).getDealerSources().get(0));
        // The document types arrive in a later call than the sign-in, so their flag is polled
        // separately.
        assertNotNull(Poll.until(() -> Preferences.getHasValidDocument(context)));
        // Stored as a JSON array string under DOCUMENTS; index 1 is the second document type.
        JSONArray documents = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString("DOCUMENTS", ""));
        assertEquals("Insurance Card", documents.getJSONObject(1).getString("description"));
    }

    @Test
    public void emptyFieldsGetFieldErrorsAndWrongPasswordIsRefused() throws Exception {
        signIn("", "");
        assertEquals("enter a valid user name", ((EditText) login.findViewById(R.id.input_email)).getError().toString());
        assertEquals("enter a valid password", ((EditText) login.findViewById(R.id.input_password)).getError().toString());
        // Empty fields also bring up a toast; only its presence is checked.
        assertNotNull(Poll.until(() -> ShadowToast.getLatestToast()));
        // Cleared so that the wrong-password toast below cannot be confused with this one.
        ShadowToast.reset();

        signIn("sales1", "wrong");
        assertNotNull(Poll.until(() -> "Invalid user name or password.".equals(ShadowToast.getTextOfLatestToast())));
        // No screen starts after a refused password.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, Preferences.getIsLoggedIn(context));
    }
}
