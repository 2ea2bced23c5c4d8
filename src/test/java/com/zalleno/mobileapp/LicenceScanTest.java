/*
 * Tests ScanLicActivity from the region pick to a prefilled CustomerActivity, resetting the SDK
 * controller before and after each test and blanking the ID check base URL first. The scan helper
 * plays the RegionList round trip by hand: it builds the picker from the intent the scan started
 * for a result, clicks a region, and feeds the result code and intent back. The capture helper
 * then calls the camera listeners directly: front, barcode, back. The scanner type preference
 * decides the route. By default the captures go to the licence server's processing path for the
 * region; with type 1 the scan starts ScanResultActivity and reads its result. Because the server
 * refuses the key, tests hand processImageServiceCompleted a ready processed card to go on.
 */
package com.zalleno.mobileapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import com.lanvetec.library.ScanResultActivity;
import com.lanvetec.library.api.ApiURL;
import com.norrilin.mobilesdk.CardRepliesTest;
import com.norrilin.mobilesdk.DriversLicenseCard;
import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.mobileapp.util.DataContext;
import com.zalleno.stubs.CustomerServer;
import com.zalleno.stubs.CustomerStore;
import com.zalleno.stubs.LicenceServer;
import com.zalleno.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The licence scan (jobs 14 and 16): ScanLicActivity has the card region picked on RegionList and asks the
 * SDK to check the app's licence key, which the licence server's stand-in refuses. Behind that check the
 * screen is handed the captures through the listeners it set, and goes on to the SDK's processing for the
 * region or (scanner type 1) the ID check, then to the prefilled CustomerActivity. The home button and
 * menus that open it are covered by HomeTest.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceScanTest {

    /**
     * Fixed barcode text that the capture helper hands over and that later checks compare against
     * what was sent.
     */
    private static final String BARCODE = "@ANSI 636000090002DL00410278DLDAQR4452013DCSREYES";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshScan() throws Exception {
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Called here and after each test, so every scan starts from the controller's reset state.
        NorrilinAndroidMobileSDKController.cleanup();
        // Blanked so the type-1 test can show that the scan itself sets it to the id_check_host
        // string.
        ApiURL.BASE_URL_ID_CHECK = "";
    }

    @After
    public void forgetScan() {
        NorrilinAndroidMobileSDKController.cleanup();
        // DataContext is reached through getInstance, so a card left there would still be seen by
        // the next test.
        DataContext.getInstance().setProcessedLicenseCard(null);
    }

    /** The home button's scan of a buyer. */
    private Intent homeScan() {
        // Action 1 with cobuyer 0 is what the home scan button sends, as HomeTest checks.
        return new Intent(context, ScanLicActivity.class).putExtra("action", 1).putExtra("cobuyer", 0);
    }

    /** Opens the scan, picks the region on the RegionList it opens, and waits for the licence refusal. */
    private ScanLicActivity scan(Intent intent, int region) throws Exception {
        ScanLicActivity scan = Robolectric.buildActivity(ScanLicActivity.class, intent).setup().get();
        // The scan starts RegionList for a result when it opens; the picker is built here from
        // that recorded intent, since the test has to run it by hand.
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(RegionList.class.getName(), pick.intent.getComponent().getClassName());
        RegionList regions = Robolectric.buildActivity(RegionList.class, pick.intent).setup().get();
        regions.findViewById(region).performClick();
        // The picker must close itself after the click, which is when its result code and intent
        // are set.
        assertTrue(regions.isFinishing());
        // Passing back the intent the scan started lets the shadow match it to the request code
        // the scan used.
        shadowOf(scan).receiveResult(pick.intent, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        // The refusal dialog is the sign that the key check has finished before the test goes on.
        assertNotNull(Dialogs.titled("License scan"));
        return scan;
    }

    /** A plain card image of this size. */
    private static Bitmap card(int color, int width, int height) {
        // An ARGB_8888 bitmap filled with one colour; the size matters because the uploaded
        // licence image's size is checked later.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The card the SDK's processing would send back for Rosa Reyes's licence. */
    private static DriversLicenseCard processedCard() {
        // The JSON holds the fields later checked on the customer screen, such as the last name
        // and licence number, plus a grey JPEG face image.
        return DriversLicenseCard.licenseCardWithJson("{\"NameFirst\":\"Rosa\",\"NameLast\":\"Reyes\","
                + "\"Address\":\"5 Anchor Way\",\"State\":\"NH\",\"license\":\"R4452013\","
                + "\"ExpirationDate4\":\"08/31/2030\",\"FaceImage\":" + CardRepliesTest.jpeg(Color.GRAY) + "}", 1);
    }

    /** What the card camera and the barcode camera hand the screen: the front, then the barcode and the back. */
    private static void capture(ScanLicActivity scan) {
        // The order matters: the front, then the barcode, then the back, as the two cameras hand
        // them over.
        scan.onCardCroppingFinish(card(Color.BLUE, 60, 40), false, 0, new HashMap<>());
        scan.onPDF417Finish(BARCODE);
        // Both sides are 60 by 40, which gives the 60 by 80 licence image checked after the
        // upload.
        scan.onCardCroppingFinish(card(Color.GREEN, 60, 40), 0, new HashMap<>());
    }

    @Test
    public void scanPicksTheRegionAndTheSdkRefusesTheAppsKey() throws Exception {
        ScanLicActivity scan = scan(homeScan(), R.id.Europe);

        // Europe is stored as card region 3, the same number that ends the processing path in the
        // no-barcode test.
        assertEquals(3, DataContext.getInstance().getCardRegion());
        List<LicenceServer.Received> asked = LicenceServer.received("/CSSNService/CardProcessor/GetLicenseDetails");
        // The last request to the licence details path must carry the key from the app's string
        // resources.
        assertEquals(context.getString(R.string.sdk_license_key), asked.get(asked.size() - 1).credential);
        AlertDialog refusal = Dialogs.titled("License scan");
        assertEquals("Invalid License Key", Dialogs.message(refusal));
        // Accepting the refusal ends the scan screen.
        Dialogs.tap(refusal, DialogInterface.BUTTON_POSITIVE);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void capturedLicenceIsProcessedForTheRegionAndTheScannedCustomerUploaded() throws Exception {
        // The customer upload at the end needs a signed-in user.
        SignedIn.as("sales1", "Harbor#2024");
        ScanLicActivity scan = scan(homeScan(), R.id.Canada);
        // Canada's processing path ends in region 1, and with a barcode the request carries it as
        // the part file2.
        String processing = "/CSSNService/CardProcessor/ProcessDLDuplexBS/1/";
        // Counting the earlier requests first lets the test pick out this scan's request at index
        // sent.
        int sent = LicenceServer.received(processing).size();
        capture(scan);

        assertNotNull(Poll.until(() -> LicenceServer.received(processing).size() > sent));
        assertEquals(BARCODE, LicenceServer.received(processing).get(sent).text("file2"));
        // The stand-in refuses the processing too; the card it would have sent back is handed over.
        assertNotNull(Poll.until(() -> "The license key is not activated.".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
        // This callback is what moves the scan on to the customer screen.
        scan.processImageServiceCompleted(processedCard());

        Intent next = shadowOf(scan).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("fromScan", false));
        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class, next).setup().get();
        assertEquals("Reyes", ((EditText) customer.findViewById(R.id.last_name)).getText().toString());
        ((EditText) customer.findViewById(R.id.mobile_phone)).setText("603-555-0190");
        ((EditText) customer.findViewById(R.id.email)).setText("rosa.reyes@example.com");
        // The upload first checks for duplicates, which starts CusDuplicateActivity for a result.
        customer.findViewById(R.id.btn_customer_upload).performClick();

        // The first screen started for a result (plain starts are recorded with request code -1).
        ShadowActivity.IntentForResult duplicateCheck = Poll.until(() -> {
            // Each call consumes one recorded start; returning null for a plain start drops it and
            // makes Poll look at the next one.
            ShadowActivity.IntentForResult started = shadowOf(customer).getNextStartedActivityForResult();
            return started == null || started.requestCode == -1 ? null : started;
        });
        assertEquals(CusDuplicateActivity.class.getName(), duplicateCheck.intent.getComponent().getClassName());
        CusDuplicateActivity duplicates = Robolectric.buildActivity(CusDuplicateActivity.class, duplicateCheck.intent).setup().get();
        // Choosing to create a new customer returns that choice to the customer screen, so the
        // upload goes on.
        duplicates.findViewById(R.id.btn_create_new).performClick();
        shadowOf(customer).receiveResult(duplicateCheck.intent, shadowOf(duplicates).getResultCode(),
                shadowOf(duplicates).getResultIntent());
        // Accepting the SUCCESS dialog starts the next screen, whose intent carries the new
        // customer id.
        Dialogs.tap(Dialogs.titled("SUCCESS"), DialogInterface.BUTTON_POSITIVE);

        // The id comes back as a string extra and is parsed to look up the stored customer.
        int id = Integer.parseInt(shadowOf(customer).getNextStartedActivity().getStringExtra("customerid"));
        assertEquals("R4452013", CustomerServer.store().customer(id).get("licensenumber"));
        // The licence image is the captured front above the captured back.
        CustomerStore.Image licence = CustomerServer.store().images(id).get(0);
        assertEquals("LicenseImage", licence.type);
        Bitmap image = BitmapFactory.decodeByteArray(licence.bytes, 0, licence.bytes.length);
        // 60 wide and 40 plus 40 high: the two 60 by 40 sides stacked one above the other.
        assertEquals(Arrays.asList(60, 80), Arrays.asList(image.getWidth(), image.getHeight()));
    }

    /** Hands a scan with scanner type 1 its captures and gives the ID check it starts. */
    private ShadowActivity.IntentForResult idCheck(ScanLicActivity scan) {
        capture(scan);
        // With scanner type 1 the captures start ScanResultActivity for a result instead of going
        // to the licence server.
        ShadowActivity.IntentForResult check = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(ScanResultActivity.class.getName(), check.intent.getComponent().getClassName());
        return check;
    }

    @Test
    public void idCheckScannerSendsTheBarcodeAndOnlyItsResultPrefillsTheCustomer() throws Exception {
        // Scanner type 1 sends the captures to the ID check.
        Preferences.setScannerType(context, 1);
        // An earlier scan's processed card, which this scan must not show.
        DataContext.getInstance().setProcessedLicenseCard(processedCard());
        // The customer id in the intent has to be passed on to the customer screen, as checked
        // below.
        ScanLicActivity scan = scan(new Intent(context, ScanLicActivity.class).putExtra("customerid", "1001")
                .putExtra("cobuyer", 0), R.id.USA);
        ShadowActivity.IntentForResult check = idCheck(scan);

        // The barcode text goes in as its UTF-8 bytes under scanData.
        assertArrayEquals(BARCODE.getBytes(StandardCharsets.UTF_8), check.intent.getByteArrayExtra("scanData"));
        // Setup blanked BASE_URL_ID_CHECK, so a match shows the scan set it.
        assertEquals(context.getString(R.string.id_check_host), ApiURL.BASE_URL_ID_CHECK);
        assertEquals(context.getString(R.string.id_check_location_id), check.intent.getStringExtra("locationID"));
        assertEquals(context.getString(R.string.id_check_app_id), check.intent.getStringExtra("appID"));

        // A successful reply carries the ID check's JSON; only these fields may reach the customer
        // screen.
        shadowOf(scan).receiveResult(check.intent, Activity.RESULT_OK, new Intent().putExtra("success", "1")
                .putExtra("data", "{\"Name\":{\"FirstName\":\"Tom\",\"LastName\":\"Whitfield\",\"MiddleName\":\"\"},"
                        + "\"IDCheckProcessResult\":{\"ProcessResult\":\"DocumentProcessOK\"},"
                        + "\"IDNumber\":{\"DLIDNumberRaw\":\"W7654321\"},\"ExpirationDate\":\"09/30/2027\"}"));
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals("1001", next.getStringExtra("customerid"));
        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class, next).setup().get();
        assertEquals("Tom", ((EditText) customer.findViewById(R.id.first_name)).getText().toString());
        assertEquals("W7654321", ((EditText) customer.findViewById(R.id.license_number)).getText().toString());
        // The card left in DataContext has an address, so an empty field shows it was ignored.
        assertEquals("", ((EditText) customer.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void licenceWithoutBarcodeIsProcessedFromBothSidesWhateverTheScanner() throws Exception {
        // Even with scanner type 1, two sides with no barcode between them go to the licence
        // server and not to the ID check.
        Preferences.setScannerType(context, 1);
        ScanLicActivity scan = scan(homeScan(), R.id.Europe);
        // Europe is region 3, and without a barcode the plain duplex path is used.
        String processing = "/CSSNService/CardProcessor/ProcessDLDuplex/3/";
        int sent = LicenceServer.received(processing).size();
        // The card camera hands over the front, then the back.
        scan.onCardCroppingFinish(card(Color.BLUE, 60, 40), false, 0, new HashMap<>());
        scan.onCardCroppingFinish(card(Color.GREEN, 60, 40), false, 0, new HashMap<>());

        assertNotNull(Poll.until(() -> LicenceServer.received(processing).size() > sent));
        // Without a barcode, file2 is the back image sent as a file.
        assertEquals("backSideCardPhoto.JPEG", LicenceServer.received(processing).get(sent).parts.get("file2").fileName);
        scan.processImageServiceCompleted(processedCard());
        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        assertEquals("Reyes", ((EditText) customer.findViewById(R.id.last_name)).getText().toString());
    }

    @Test
    public void failedIdCheckIsToldAndTheScanEnds() throws Exception {
        Preferences.setScannerType(context, 1);
        ScanLicActivity scan = scan(homeScan(), R.id.USA);
        ShadowActivity.IntentForResult check = idCheck(scan);

        // A success extra of 0 counts as a failed check even with RESULT_OK.
        shadowOf(scan).receiveResult(check.intent, Activity.RESULT_OK, new Intent().putExtra("success", "0"));
        assertEquals("The ID check of this license failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        // Nothing was started after the ID check.
        assertSame(check.intent, shadowOf(scan).peekNextStartedActivity());
    }
}
