/*
 * Tests drive CustomerActivity through its field checks and its upload, using helpers that type
 * into EditTexts, pick spinner items by label and read back what CustomerServer stored. Each test
 * signs in as one of two users whose settings differ, opens the screen with action and cobuyer
 * extras or with an existing customer id, fills fields and taps Upload. A failed check shows an
 * ERROR dialog listing each missing field. A passed one uploads and shows SUCCESS, whose OK button
 * starts the next screen. That screen's customerid extra is then used to fetch the stored record.
 */
package com.zalleno.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SpinnerAdapter;

import com.zalleno.stubs.CustomerServer;

import fr.ganfra.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Manual entry and upload (job 10): CustomerActivity checks the fields the user's settings require,
 * uploads to PhoneUpload7 on the replacement PhoneServices, then opens text pre-qualification or the
 * documents screen; an existing customer is filled in from CusIdLookup.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerUploadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open and read by every helper, so a test must open the screen before typing or
     * reading.
     */
    private CustomerActivity screen;

    private void open(Intent intent) {
        screen = Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
    }

    private void openManualEntry() {
        // Action 2 with cobuyer 0 is the same action the search test sees opening
        // CustomerActivity.
        open(new Intent(context, CustomerActivity.class).putExtra("action", 2).putExtra("cobuyer", 0));
    }

    private void type(int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private String text(int field) {
        return ((EditText) screen.findViewById(field)).getText().toString();
    }

    /**
     * Lists the adapter's items in order, including a hint item at position 0 when the spinner has
     * one, as the second user's lead sources show.
     */
    private List<Object> items(int spinner) {
        SpinnerAdapter adapter = ((MaterialSpinner) screen.findViewById(spinner)).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /**
     * indexOf gives -1 for a label that is absent, which is passed on to setSelection instead of
     * failing here.
     */
    private void choose(int spinner, String item) {
        ((MaterialSpinner) screen.findViewById(spinner)).setSelection(items(spinner).indexOf(item));
    }

    /** Taps Upload, waits for SUCCESS, taps OK, and gives the screen it opens. */
    private Intent uploadAndConfirm() throws Exception {
        // Tapping OK on SUCCESS runs the posted start, so the next started intent is read only
        // after the tap.
        screen.findViewById(R.id.btn_customer_upload).performClick();
        Dialogs.tap(Dialogs.titled("SUCCESS"), DialogInterface.BUTTON_POSITIVE);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Map<String, String> stored(Intent next) {
        // The id arrives as a string extra and is parsed to the int key the store uses; a missing
        // extra makes parseInt throw.
        return CustomerServer.store().customer(Integer.parseInt(next.getStringExtra("customerid")));
    }

    @Test
    public void requiredFieldsThenUploadAndTextPreQualification() throws Exception {
        SignedIn.as("sales1", "Harbor#2024");
        openManualEntry();
        screen.findViewById(R.id.btn_customer_upload).performClick();
        // Each line is a leading space, the text, a trailing space and a newline; for this user
        // the empty names are not among the errors listed.
        assertEquals(" Email address is missing or invalid. \n Mobile Phone is missing or invalid. \n",
                Dialogs.message(Dialogs.titled("ERROR")));

        type(R.id.first_name, "Lena");
        type(R.id.last_name, "Park");
        type(R.id.mobile_phone, "603-555-0170");
        type(R.id.email, "lena.park@example.com");
        // Both spinners are set by label, and the record keeps those labels as newused and source.
        choose(R.id.spinner, "New");
        choose(R.id.spinnerSources, "Referral");
        Intent next = uploadAndConfirm();

        // For this user a successful upload goes to text pre-qualification, carrying the mobile
        // number as typed.
        assertEquals(TextPreQualificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("603-555-0170", next.getStringExtra("mobileNumber"));
        Map<String, String> customer = stored(next);
        assertEquals("Park", customer.get("lastname"));
        assertEquals("New", customer.get("newused"));
        assertEquals("Referral", customer.get("source"));
    }

    @Test
    public void otherSettingsAndNoTotalSolutionLeadToTheDocumentsScreen() throws Exception {
        SignedIn.as("sales2", "Bayside#2024");
        openManualEntry();
        // The second user's settings give different lead sources, with the hint first.
        assertEquals(List.of("Lead source", "Walk-in", "Radio", "Website"), items(R.id.spinnerSources));
        type(R.id.email, "jo@bayside");
        screen.findViewById(R.id.btn_customer_upload).performClick();
        // For this user the work phone, home phone and stock number are required, and an address
        // without a dotted domain fails the email check.
        assertEquals(" Email address is missing or invalid. \n Work Phone is missing or invalid. \n"
                + " Home Phone is missing or invalid. \n Stock Number is missing or invalid. \n",
                Dialogs.message(Dialogs.titled("ERROR")));

        type(R.id.first_name, "Jo");
        type(R.id.last_name, "Brandt");
        // Clearing the email lets the upload pass, so for this user an empty email is accepted
        // while a malformed one is not.
        type(R.id.email, "");
        type(R.id.work_phone, "207-555-0101");
        type(R.id.home_phone, "207-555-0102");
        type(R.id.stock_number, "B7731");
        Intent next = uploadAndConfirm();

        // Without the text pre-qualification route, this user's upload leads to the documents
        // screen.
        assertEquals(OtherDocActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B7731", stored(next).get("stocknumber"));
        // No condition was chosen, so newused is stored as an empty string.
        assertEquals("", stored(next).get("newused"));
    }

    @Test
    public void expiredLicenceAsksBeforeUploading() throws Exception {
        SignedIn.as("sales2", "Bayside#2024");
        openManualEntry();
        type(R.id.first_name, "Ada");
        type(R.id.last_name, "Quist");
        type(R.id.work_phone, "207-555-0103");
        type(R.id.home_phone, "207-555-0104");
        type(R.id.stock_number, "B7732");
        // An expiry date in MM/dd/yyyy form that has already passed, so Upload stops to ask first.
        type(R.id.doe, "01/15/2020");
        screen.findViewById(R.id.btn_customer_upload).performClick();
        AlertDialog expired = Dialogs.titled("Info");
        assertEquals("License appears to be expired.", Dialogs.message(expired));
        // Declining leaves the Info dialog as the latest one, so no SUCCESS or ERROR dialog
        // followed.
        Dialogs.tap(expired, DialogInterface.BUTTON_NEGATIVE);
        assertSame(expired, ShadowAlertDialog.getLatestAlertDialog());

        // Tapping Upload again asks again; accepting goes on to the upload, and the date is stored
        // exactly as typed.
        screen.findViewById(R.id.btn_customer_upload).performClick();
        Dialogs.tap(Dialogs.titled("Info"), DialogInterface.BUTTON_POSITIVE);
        Dialogs.tap(Dialogs.titled("SUCCESS"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("01/15/2020", stored(shadowOf(screen).getNextStartedActivity()).get("doe"));
    }

    @Test
    public void existingCustomerIsFilledInAndAddedTo() throws Exception {
        SignedIn.as("sales1", "Harbor#2024");
        // A customerid with addtoexisting "1" makes the screen load that customer and update it;
        // the fields arrive after a lookup, so the test polls until the first name is shown.
        open(new Intent(context, CustomerActivity.class).putExtra("customerid", "1001").putExtra("addtoexisting", "1"));
        Poll.until(() -> text(R.id.first_name).equals("Mara"));
        assertEquals("W1234567", text(R.id.license_number));
        assertEquals("603-555-0111", text(R.id.mobile_phone));
        // The stored condition is restored as the spinner's selection, not only into text fields.
        assertEquals("Used", ((MaterialSpinner) screen.findViewById(R.id.spinner)).getSelectedItem());

        type(R.id.stock_number, "H2301");
        Intent next = uploadAndConfirm();
        assertEquals("1001", next.getStringExtra("customerid"));
        assertEquals("H2301", stored(next).get("stocknumber"));
        // Adding to an existing customer keeps the same id and sets no buyerid link.
        assertNull(stored(next).get("buyerid"));
    }

    @Test
    public void customerEnteredForAFoundBuyerIsItsCoBuyer() throws Exception {
        SignedIn.as("sales1", "Harbor#2024");
        // A customerid without addtoexisting makes the typed person a new customer whose buyerid
        // points at that customer.
        open(new Intent(context, CustomerActivity.class).putExtra("customerid", "1001").putExtra("cobuyer", 0));
        type(R.id.first_name, "Ana");
        type(R.id.last_name, "Lindqvist");
        type(R.id.mobile_phone, "603-555-0171");
        type(R.id.email, "ana.l@example.com");
        Intent next = uploadAndConfirm();
        assertNotEquals("1001", next.getStringExtra("customerid"));
        assertEquals("1001", stored(next).get("buyerid"));
    }

    @Test
    public void serverRefusesACustomerWithoutLastName() throws Exception {
        SignedIn.as("sales2", "Bayside#2024");
        openManualEntry();
        // The last name is left empty, and this user's screen checks let that through, so the
        // refusal text comes from the server.
        type(R.id.first_name, "Nameless");
        type(R.id.work_phone, "207-555-0105");
        type(R.id.home_phone, "207-555-0106");
        type(R.id.stock_number, "B7733");
        screen.findViewById(R.id.btn_customer_upload).performClick();
        assertEquals("The customer's first and last name are required.", Dialogs.message(Dialogs.titled("ERROR")));
    }
}
