package com.zalleno.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Signs a user in the way the user does, on LoginActivity against the replacement servers, and waits
 * until the user's settings, dealer settings and document types are stored and home opens.
 */
final class SignedIn {

    private SignedIn() {
    }

    static void as(String userName, String password) throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(userName);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        if (Poll.until(() -> shadowOf(login).getNextStartedActivity()) == null
                || Poll.until(() -> Preferences.getHasValidDocument(context)) == null) {
            throw new AssertionError("sign-in of " + userName + " did not finish");
        }
        // Screens started so far are forgotten, so a test sees only what its own screens start.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            shadowOf(login).getNextStartedActivity();
        }
    }
}
