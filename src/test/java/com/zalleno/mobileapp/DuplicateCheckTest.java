/*
 * Tests put a processed licence card in the shared DataContext and open CustomerActivity with
 * fromScan so it fills its fields from the card. They complete the required fields and tap Upload.
 * The screen runs the duplicate check and starts CusDuplicateActivity for a result. The test
 * builds that screen, makes a choice and feeds its result code and intent back with receiveResult,
 * which continues to the upload and the SUCCESS dialog. The card and SDK state are cleared after
 * every test, because DataContext is a singleton the next test would otherwise see.
 */
package com.zalleno.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;

import com.norrilin.mobilesdk.CardRepliesTest;
import com.norrilin.mobilesdk.DriversLicenseCard;
import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.mobileapp.util.DataContext;
import com.zalleno.stubs.CustomerServer;
import com.zalleno.stubs.CustomerStore;
import com.zalleno.stubs.DealerServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The duplicate check before a scanned customer is uploaded (job 11): CustomerActivity signs in to the
 * gateway again, asks FindDuplicates, and CusDuplicateActivity lets the user add to a customer found or
 * make a new one. It starts where the licence scan (behind the SDK's licence check) hands over: the
 * processed card in DataContext and CustomerActivity opened with fromScan, for a user who signs in with
 * or without a one-time code.
 */
@RunWith(RobolectricTestRunner.class)
public class DuplicateCheckTest {

    /**
     * Path handed to DealerServer.down to make the duplicate check fail.
     */
    private static final String FIND_DUPLICATES = "/GatewayService/Customer/FindDuplicates";

    private final Context context = RuntimeEnvironment.getApplication();
    private CustomerActivity screen;
    /**
     * Kept by scanAndUpload so that upload can answer the same request.
     */
    private ShadowActivity.IntentForResult duplicateCheck;
    /**
     * An instance field so one test can set it to null before scanning; JUnit makes a fresh
     * instance per test, so that change does not carry over.
     */
    private String faceImage = CardRepliesTest.jpeg(Color.GRAY);

    @After
    public void forgetCard() {
        DataContext.getInstance().setProcessedLicenseCard(null);
        NorrilinAndroidMobileSDKController.cleanup();
    }

    /** Opens CustomerActivity with a scanned licence and taps Upload. */
    private void scanAndTapUpload(String first, String last, String address) {
        // The JSON is built by concatenation: names and address go in unescaped, so they must not
        // contain quotes, and FaceImage goes in without quotes, so a null field becomes a JSON
        // null.
        DataContext.getInstance().setProcessedLicenseCard(DriversLicenseCard.licenseCardWithJson("{\"NameFirst\":\""
                + first + "\",\"NameLast\":\"" + last + "\",\"Address\":\"" + address + "\",\"State\":\"NH\","
                + "\"license\":\"Z9080706\",\"ExpirationDate4\":\"06/30/2031\",\"FaceImage\":" + faceImage
                + ",\"ReformattedImage\":" + CardRepliesTest.jpeg(Color.BLUE) + "}", 0));
        Intent intent = new Intent(context, CustomerActivity.class).putExtra("action", 1).putExtra("cobuyer", 0)
                .putExtra("fromScan", true);
        screen = Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
        // Confirms the card reached the form before the test fills the rest.
        assertEquals(first, ((EditText) screen.findViewById(R.id.first_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.mobile_phone)).setText("603-555-0180");
        ((EditText) screen.findViewById(R.id.email)).setText("scan@example.com");
        ((EditText) screen.findViewById(R.id.stock_number)).setText("H-2291");

        screen.findViewById(R.id.btn_customer_upload).performClick();
    }

    /** Opens CustomerActivity with a scanned licence, taps Upload and opens the duplicates screen it starts. */
    private CusDuplicateActivity scanAndUpload(String first, String last, String address) throws Exception {
        scanAndTapUpload(first, last, address);
        // The check waits on a sign-in and a network call, so the for-result start is polled for.
        duplicateCheck = Poll.until(() -> shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(CusDuplicateActivity.class.getName(), duplicateCheck.intent.getComponent().getClassName());
        return Robolectric.buildActivity(CusDuplicateActivity.class, duplicateCheck.intent).setup().get();
    }

    /** Hands the duplicates screen's answer back, confirms the upload and gives the customer id it got. */
    private int upload(CusDuplicateActivity duplicates) throws Exception {
        // Passes the duplicates screen's answer back as if it had finished, which lets
        // CustomerActivity go on to the upload.
        shadowOf(screen).receiveResult(duplicateCheck.intent, shadowOf(duplicates).getResultCode(),
                shadowOf(duplicates).getResultIntent());
        Dialogs.tap(Dialogs.titled("SUCCESS"), DialogInterface.BUTTON_POSITIVE);
        // After OK, the started screen carries the customer id as a string.
        return Integer.parseInt(shadowOf(screen).getNextStartedActivity().getStringExtra("customerid"));
    }

    private static List<String> imageTypes(int customerId) {
        List<String> types = new ArrayList<>();
        for (CustomerStore.Image image : CustomerServer.store().images(customerId)) {
            types.add(image.type);
        }
        return types;
    }

    @Test
    public void pickingTheDuplicateAddsTheScanToIt() throws Exception {
        SignedIn.as("sales1", "Harbor#2024");
        CusDuplicateActivity duplicates = scanAndUpload("Omar", "Haddad", "3 mill lane");
        ListView list = duplicates.findViewById(R.id.listview);
        assertEquals("Haddad", ((Map<?, ?>) list.getAdapter().getItem(0)).get("LastName"));
        // Tapping the first duplicate picks it, so the upload goes to that customer instead of a
        // new one.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // The scan lands on the picked customer, with the licence number and both images stored,
        // the licence image first.
        assertEquals(1005, upload(duplicates));
        assertEquals("Z9080706", CustomerServer.store().customer(1005).get("licensenumber"));
        assertEquals(List.of("LicenseImage", "FaceImage"), imageTypes(1005));
    }

    @Test
    public void createNewMakesAnotherCustomer() throws Exception {
        SignedIn.as("sales1", "Harbor#2024");
        CusDuplicateActivity duplicates = scanAndUpload("Priya", "Natarajan", "9 Elm Row");
        duplicates.findViewById(R.id.btn_create_new).performClick();

        int id = upload(duplicates);
        // The new customer gets an id other than the existing record's, and no buyer link is set.
        assertNotEquals(1003, id);
        assertEquals("Natarajan", CustomerServer.store().customer(id).get("lastname"));
        assertNull(CustomerServer.store().customer(id).get("buyerid"));
        assertEquals(List.of("LicenseImage", "FaceImage"), imageTypes(id));
    }

    @Test
    public void refusedSignInBeforeTheCheckSaysSo() throws Exception {
        SignedIn.as("sales1", "Harbor#2024");
        // The password is changed after sign-in, so the sign-in the screen repeats before the
        // check is refused; the user sees the same toast as for an outage.
        Preferences.setPassword(context, "wrong");
        scanAndTapUpload("Omar", "Haddad", "3 mill lane");
        assertEquals("Please try your search again.", Poll.until(ShadowToast::getTextOfLatestToast));
        // Neither failure starts the duplicates screen.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void duplicatesServiceDownSaysSo() throws Exception {
        SignedIn.as("sales1", "Harbor#2024");
        // The finally block marks the service up again even when an assertion fails.
        DealerServer.down(FIND_DUPLICATES, true);
        try {
            scanAndTapUpload("Omar", "Haddad", "3 mill lane");
            assertEquals("Please try your search again.", Poll.until(ShadowToast::getTextOfLatestToast));
        } finally {
            DealerServer.down(FIND_DUPLICATES, false);
        }
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void cardWithoutFaceImageOpensFilledInAndIsCheckedForDuplicates() throws Exception {
        SignedIn.as("sales1", "Harbor#2024");
        // The card then carries a JSON null for FaceImage; scanAndUpload still asserts that the
        // fields fill in and the duplicates screen starts.
        faceImage = null;
        scanAndUpload("Omar", "Haddad", "3 mill lane");
    }

    @Test
    public void codeUserUploadsTheScanAndThenADocument() throws Exception {
        // A user whose sign-in asks for a one-time code; the scan upload and the later document
        // upload must both work with that sign-in.
        SignedIn.withCode("manager1", "Harbor#Mfa7", "555-0199");
        CusDuplicateActivity duplicates = scanAndUpload("Grace", "Mbeki", "12 Quay Street");
        duplicates.findViewById(R.id.btn_create_new).performClick();

        int id = upload(duplicates);
        assertEquals("Mbeki", CustomerServer.store().customer(id).get("lastname"));
        // Reuses DocumentScanTest's helpers, so the same refusal dialog and success toast are
        // expected for the new customer.
        ScanOtherDocActivity scan = DocumentScanTest.open(new Intent(context, ScanOtherDocActivity.class)
                .putExtra("customerid", String.valueOf(id)).putExtra("documentdescription", "Pay Stub").putExtra("documenttype", "5"));
        assertEquals("Document uploaded.", DocumentScanTest.upload(scan));
    }
}
