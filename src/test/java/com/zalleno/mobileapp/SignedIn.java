/*
 * Drives sign-in through the app's own screens under Robolectric: submit starts the replacement
 * servers, fills in LoginActivity's name and password and clicks login. as then waits on that
 * screen. withCode first confirms the "Login OTP" dialog, builds ConfirmOTPActivity from the
 * intent the login screen started and types in the code read from DealerServer's message log.
 * waitForHome ends both paths and throws AssertionError when either of its waits gives null.
 */
package com.zalleno.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.stubs.DealerServer;
import com.zalleno.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Signs a user in the way the user does, on LoginActivity (and the code screen) against the replacement
 * servers, and waits until the user's settings, dealer settings and document types are stored and home opens.
 */
final class SignedIn {

    private SignedIn() {
    }

    static void as(String userName, String password) throws Exception {
        LoginActivity login = submit(userName, password);
        waitForHome(login, userName);
    }

    /** Signs in a user who needs a one-time code: the channel dialog, then the code sent to the phone. */
    static void withCode(String userName, String password, String phone) throws Exception {
        LoginActivity login = submit(userName, password);
        Dialogs.tap(Dialogs.titled("Login OTP"), DialogInterface.BUTTON_POSITIVE);
        // The code screen is built from the very intent LoginActivity started, so it gets that
        // screen's extras.
        Intent codeScreen = Poll.until(() -> shadowOf(login).getNextStartedActivity());
        ConfirmOTPActivity confirm = Robolectric.buildActivity(ConfirmOTPActivity.class, codeScreen).setup().get();
        ((EditText) confirm.findViewById(R.id.etdOTP)).setText(lastCode(phone));
        confirm.findViewById(R.id.btnVerify).performClick();
        // Home is now started by the code screen rather than LoginActivity, so that is the screen
        // waited on.
        waitForHome(confirm, userName);
    }

    /** The last code sent to the phone or e-mail address, as the server's log has it. */
    static String lastCode(String address) {
        List<String> messages = DealerServer.store().messagesTo(address);
        // For "Your code is 482913." the leading \D* takes the words, the group keeps 482913 and
        // .* drops the rest of the line, which leaves only the code. A digit before the code would
        // leave the text up to that digit in front of it. An empty log throws
        // IndexOutOfBoundsException.
        return messages.get(messages.size() - 1).replaceAll("\\D*(\\d{6}).*", "$1");
    }

    /** Types the user name and password on LoginActivity and taps the sign-in button. */
    static LoginActivity submit(String userName, String password) throws Exception {
        StubServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(userName);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static void waitForHome(Activity screen, String userName) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null from Poll.until counts as a failed wait. The first poll also consumes the started
        // screen it finds.
        if (Poll.until(() -> shadowOf(screen).getNextStartedActivity()) == null
                || Poll.until(() -> Preferences.getHasValidDocument(context)) == null) {
            throw new AssertionError("sign-in of " + userName + " did not finish");
        }
        // Screens started so far are forgotten, so a test sees only what its own screens start.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            shadowOf(screen).getNextStartedActivity();
        }
    }
}
