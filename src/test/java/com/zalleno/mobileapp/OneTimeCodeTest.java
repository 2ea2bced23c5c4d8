/*
 * Walks through sign-in with a one-time code, from LoginActivity to ConfirmOTPActivity, reading
 * the codes from the messages DealerServer's store recorded for the user's phone.
 * signInAndSendCode signs in as the user who needs a code, accepts the channel dialog and returns
 * the code screen's intent. enterCode builds that screen, types a code and taps verify. Dialogs,
 * toasts and started screens all depend on network replies, so they are awaited with Poll.until.
 * Counting the phone's messages before and after an action shows exactly one code was sent.
 */
package com.zalleno.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;

import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.stubs.DealerServer;
import com.zalleno.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-in one-time code (jobs 3, 4 and the token refresh of 5): the user who needs a code signs
 * in, picks the channel, and types the code the replacement gateway wrote to its log.
 */
@RunWith(RobolectricTestRunner.class)
public class OneTimeCodeTest {

    /**
     * The number the codes go to; message counts and the last code are looked up by it.
     */
    private static final String PHONE = "555-0199";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    /** The dialog the screen shows once its network call is back, with that title. */
    private static AlertDialog dialogTitled(String title) throws InterruptedException {
        return Poll.until(() -> {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // Both dialogs in this class are titled Login OTP, so isShowing is what keeps a
            // dismissed earlier one from matching.
            return dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString()) ? dialog : null;
        });
    }

    /** The last code sent to the user's phone. */
    private static String lastCode() {
        return SignedIn.lastCode(PHONE);
    }

    /** Signs in as the user who needs a code, accepts the channel dialog, and returns the code screen's intent. */
    private Intent signInAndSendCode() throws Exception {
        LoginActivity login = SignedIn.submit("manager1", "Harbor#Mfa7");

        // The message names the channels; for this user it must be the email-and-phone one.
        AlertDialog channels = dialogTitled("Login OTP");
        assertEquals(context.getString(R.string.email_and_phone_otp_msg), shadowOf(channels).getMessage().toString());
        channels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting sends the code through the server, and the code screen starts only once that
        // call returns.
        return Poll.until(() -> shadowOf(login).getNextStartedActivity());
    }

    private ConfirmOTPActivity enterCode(Intent intent, String code) {
        ConfirmOTPActivity confirm = Robolectric.buildActivity(ConfirmOTPActivity.class, intent).setup().get();
        ((EditText) confirm.findViewById(R.id.etdOTP)).setText(code);
        // Verify reads the code typed into etdOTP just above.
        confirm.findViewById(R.id.btnVerify).performClick();
        return confirm;
    }

    @Test
    public void codeUserChoosesChannelAndCodeIsSent() throws Exception {
        int sent = DealerServer.store().messagesTo(PHONE).size();
        Intent codeScreen = signInAndSendCode();

        assertEquals(ConfirmOTPActivity.class.getName(), codeScreen.getComponent().getClassName());
        // The source extra names both channels, the phone first.
        assertEquals(PHONE + " and lee.okafor@harbor-road.example", codeScreen.getStringExtra("source"));
        assertEquals(sent + 1, DealerServer.store().messagesTo(PHONE).size());
        // Sign-in is not complete until the code is checked, so the logged-in flag is still 0.
        assertEquals(0, Preferences.getIsLoggedIn(context));
    }

    @Test
    public void rightCodeSignsInToHome() throws Exception {
        ConfirmOTPActivity confirm = enterCode(signInAndSendCode(), lastCode());

        Intent home = Poll.until(() -> shadowOf(confirm).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, Preferences.getIsLoggedIn(context));
        // This user's id is 502, unlike the 501 seeded for the direct user in HomeTest.
        assertEquals(502, Preferences.getUserId(context));
        assertNotNull(Poll.until(() -> Preferences.getHasNewDealerSettings(context)));
    }

    @Test
    public void shortAndWrongCodesAreRefused() throws Exception {
        Intent codeScreen = signInAndSendCode();
        String code = lastCode();

        // Five digits are refused on the screen before any call, so the toast is read at once
        // without polling.
        ConfirmOTPActivity confirm = enterCode(codeScreen, code.substring(0, 5));
        assertEquals("Please Enter valid OTP", ShadowToast.getTextOfLatestToast());

        // Adds one and wraps within six digits, so 999999 becomes 000000 and the wrong code always
        // differs from the right one.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        ((EditText) confirm.findViewById(R.id.etdOTP)).setText(wrong);
        confirm.findViewById(R.id.btnVerify).performClick();
        assertNotNull(Poll.until(() -> "The one-time code is not valid.".equals(ShadowToast.getTextOfLatestToast())));
        // No screen may start after the server refuses the code.
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertEquals(0, Preferences.getIsLoggedIn(context));
    }

    @Test
    public void resendSendsANewCode() throws Exception {
        ConfirmOTPActivity confirm = Robolectric.buildActivity(ConfirmOTPActivity.class, signInAndSendCode()).setup().get();
        // The toolbar title is white.
        assertEquals(Color.WHITE, TextPreQualificationTest.toolbarTitleColor(confirm));
        int sent = DealerServer.store().messagesTo(PHONE).size();

        confirm.findViewById(R.id.tvResend).performClick();
        AlertDialog resend = dialogTitled("Login OTP");
        // The resend dialog offers only the phone, unlike the first dialog.
        assertEquals(context.getString(R.string.phone_otp_msg), shadowOf(resend).getMessage().toString());
        resend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // startsWith lets the toast text carry more after this prefix.
        assertNotNull(Poll.until(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("OTP Send successfully to your Phone")));
        assertEquals(sent + 1, DealerServer.store().messagesTo(PHONE).size());
    }

    @Test
    public void expiredTokenIsRenewedBeforeTheCodeIsChecked() throws Exception {
        Intent codeScreen = signInAndSendCode();
        String token = Preferences.getSecurityToken(context);
        // Expiring the token after the code was sent forces a renewal when verifying, which shows
        // as a different stored token.
        Preferences.setTokenExpiryTimestamp(context, System.currentTimeMillis() - 1);

        ConfirmOTPActivity confirm = enterCode(codeScreen, lastCode());

        Intent home = Poll.until(() -> shadowOf(confirm).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertNotEquals(token, Preferences.getSecurityToken(context));
    }
}
