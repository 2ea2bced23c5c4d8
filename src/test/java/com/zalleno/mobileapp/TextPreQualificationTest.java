/*
 * Each test signs in as sales1, opens TextPreQualificationActivity with the extras an upload
 * passes, clicks its buttons and checks what follows. Toasts and started intents are checked
 * through Robolectric's shadows, dialogs through Dialogs, and the texts the replacement lender
 * recorded through LenderServer.messagesTo. open sets the screen field that every later lookup
 * reads, so it runs first in each test.
 */
package com.zalleno.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalleno.stubs.LenderServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Text pre-qualification (job 12): after an upload for a TotalSolution dealer the screen sends the
 * lender's link to the customer's mobile number (SendQRCodeToCandidate on the replacement lender), or
 * Skip goes on to the documents screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TextPreQualificationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private TextPreQualificationActivity screen;

    @Before
    public void signIn() throws Exception {
        SignedIn.as("sales1", "Harbor#2024");
    }

    /** The screen as the upload opens it. */
    private void open(String mobileNumber, int cobuyer) {
        // customerid travels as text and cobuyer as an int. Both are expected unchanged on the
        // OtherDocActivity intent the screen starts.
        Intent intent = new Intent(context, TextPreQualificationActivity.class).putExtra("customerid", "1003")
                .putExtra("cobuyer", cobuyer).putExtra("mobileNumber", mobileNumber);
        screen = Robolectric.buildActivity(TextPreQualificationActivity.class, intent).setup().get();
    }

    /** The colour of the title on the screen's toolbar. */
    static int toolbarTitleColor(Activity screen) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Toolbar offers no getter for its title view, so its children are searched for a TextView
        // whose text equals the title. With no title set, getTitle() is null and the equals call
        // throws NullPointerException.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && toolbar.getTitle().equals(((TextView) child).getText())) {
                return ((TextView) child).getCurrentTextColor();
            }
        }
        throw new AssertionError("no title on the toolbar");
    }

    @Test
    public void sendTextsTheLinkThenOpensDocuments() throws Exception {
        open("603-555-0141", 0);
        assertEquals(Color.WHITE, toolbarTitleColor(screen));
        assertEquals("603-555-0141", ((EditText) screen.findViewById(R.id.edtMobileNumber)).getText().toString());
        screen.findViewById(R.id.btnTextPreQualification).performClick();

        // SUCCESS is confirmed before the started intent is read, since the documents screen is
        // expected to follow the dialog.
        Dialogs.tap(Dialogs.titled("SUCCESS"), DialogInterface.BUTTON_POSITIVE);
        // The dashed number from the field is expected to reach the lender as the digits
        // 6035550141, with exactly one text for the one click.
        List<String> texts = LenderServer.messagesTo("6035550141");
        assertEquals(1, texts.size());
        assertTrue(texts.get(0), texts.get(0).startsWith("Harbor Road Motors invites you to pre-qualify"));
        Intent documents = shadowOf(screen).getNextStartedActivity();
        assertEquals(OtherDocActivity.class.getName(), documents.getComponent().getClassName());
        assertEquals("1003", documents.getStringExtra("customerid"));
    }

    @Test
    public void blankNumberIsRefusedAndSkipOpensDocuments() throws Exception {
        open("", 1);
        ((EditText) screen.findViewById(R.id.edtMobileNumber)).setText("   ");
        screen.findViewById(R.id.btnTextPreQualification).performClick();
        assertEquals("Please enter valid mobile number.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.btnSkip).performClick();
        Intent documents = shadowOf(screen).getNextStartedActivity();
        assertEquals(OtherDocActivity.class.getName(), documents.getComponent().getClassName());
        assertEquals("1003", documents.getStringExtra("customerid"));
        // The default -1 tells a missing cobuyer extra apart from 0. The 1 given to open must come
        // through Skip unchanged.
        assertEquals(1, documents.getIntExtra("cobuyer", -1));
    }

    @Test
    public void lenderRefusesANumberThatIsNoPhoneNumber() throws Exception {
        // This number is expected to pass the screen's own check, so the refusal comes as the
        // lender's ERROR dialog.
        open("555-12", 0);
        screen.findViewById(R.id.btnTextPreQualification).performClick();
        assertEquals("The phone number is not valid.", Dialogs.message(Dialogs.titled("ERROR")));
        // List.of() equals any empty List, so this asserts that the lender recorded no text for
        // 55512.
        assertEquals(List.of(), LenderServer.messagesTo("55512"));
    }
}
