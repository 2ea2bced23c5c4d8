/*
 * Drives the SDK controller's licence-key and subscription start-up, server image processing, the
 * facial-match call and the connect requests for instances, barcodes, uploads and deletes under
 * Robolectric, with a stub server started before each test. Each test calls a controller entry
 * point or request task. It pumps the main looper through waitFor until an error or result is
 * recorded, then checks what the listeners heard and what LicenceServer logged by path, credential
 * and form part. The errors and results lists are the shared record: the listener fields append to
 * them and the tests read them by index, so arrival order is part of what is asserted. tearDown
 * calls the controller's static cleanup after every test.
 */
package com.norrilin.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.norrilin.mobilesdk.util.HttpPostBarcodeDataConnectRequest;
import com.norrilin.mobilesdk.util.HttpUploadImageConnectRequestTask;
import com.zalleno.stubs.LicenceServer;
import com.zalleno.stubs.StubServer;

import com.zalleno.mobileapp.Poll;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The SDK's licence, subscription and processing calls (jobs 17, 20, 21) against the licence server's
 * stand-in, which always refuses: each request reaches it, and its refusal takes the SDK's own path.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest {

    /**
     * Base address given to the credential getInstance and to the request tasks' setBaseUrl; its
     * /AssureIDService path is the prefix of every path the connect tests look up in
     * LicenceServer's log.
     */
    private static final String CONNECT_URL = "https://services.example/AssureIDService";

    private Activity activity;
    /**
     * Each error as one "code message" string, in the order the error listener heard them.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Listener payloads in arrival order: LicenseDetails, Card or FacialData objects as passed, or
     * prefixed strings and codes from the connect and request listeners.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Joins code and message with one space, the exact form the assertions compare, e.g. code 9
     * with "Invalid License Key" gives "9 Invalid License Key".
     */
    private final NorrilinErrorListener errorListener = (code, message) -> errors.add(code + " " + message);

    /**
     * Stores the objects unchanged so a test can cast results.get(0) to the type it expects.
     */
    private final WebServiceListener webServiceListener = new WebServiceListener() {
        @Override
        public void validateLicenseKeyCompleted(LicenseDetails details) {
            results.add(details);
        }

        @Override
        public void processImageServiceCompleted(Card card) {
            results.add(card);
        }
    };

    /**
     * Prefixes each callback with a word so one list can hold all three kinds; a failed delete
     * keeps only its code, so a refusal with code 4 is recorded as "delete failed 4".
     */
    private final ConnectWebserviceListener connectListener = new ConnectWebserviceListener() {
        @Override
        public void processImageConnectServiceCompleted(String result) {
            results.add("processed " + result);
        }

        @Override
        public void deleteImageConnectServiceCompleted(String instanceID) {
            results.add("deleted " + instanceID);
        }

        @Override
        public void deleteImageConnectServiceFailed(int code, String message) {
            results.add("delete failed " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Started before any controller call, since each test's first getInstance or request task
        // ends in a request the stub server records.
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Releases the static controller so the next test's getInstance is not handed this test's
        // listeners.
        NorrilinAndroidMobileSDKController.cleanup();
    }

    @Test
    public void licenceKeyIsRefusedAndTheSameKeyReplaysTheDetails() throws Exception {
        // The error listener is attached after getInstance, and waitFor then pumps the looper
        // until the licence refusal reaches it.
        NorrilinAndroidMobileSDKController sdk = NorrilinAndroidMobileSDKController.getInstance(activity, "KEY-17-A");
        sdk.setNorrilinErrorListener(errorListener);
        waitFor(() -> !errors.isEmpty());

        assertEquals("9 Invalid License Key", errors.get(0));
        // The log may already hold requests from earlier tests on this path, so the last entry is
        // the one this check sent.
        List<LicenceServer.Received> asked = LicenceServer.received("/CSSNService/CardProcessor/GetLicenseDetails");
        assertEquals("KEY-17-A", asked.get(asked.size() - 1).credential);

        sdk.setWebServiceListener(webServiceListener);
        // A second getInstance with the same key sends nothing new, as the unchanged count shows,
        // and the web-service listener set just before gets the stored details at once, with no
        // wait.
        NorrilinAndroidMobileSDKController.getInstance(activity, "KEY-17-A");
        assertEquals(asked.size(), LicenceServer.received("/CSSNService/CardProcessor/GetLicenseDetails").size());
        LicenseDetails replayed = (LicenseDetails) results.get(0);
        assertFalse(replayed.isLicenseKeyActivated());
        assertEquals("-1", replayed.getResponseCodeAuthorization());
    }

    @Test
    public void subscriptionWithCredentialsIsRefused() throws Exception {
        // The first two arguments come back joined by a colon as the recorded credential:
        // "dealer17" and "secret" give "dealer17:secret".
        NorrilinAndroidMobileSDKController sdk = NorrilinAndroidMobileSDKController.getInstance(activity, "dealer17", "secret", "", CONNECT_URL);
        sdk.setNorrilinErrorListener(errorListener);
        waitFor(() -> !errors.isEmpty());

        assertEquals("1 Unable to authentication subscription", errors.get(0));
        List<LicenceServer.Received> asked = LicenceServer.received("/AssureIDService/subscriptions");
        assertEquals("dealer17:secret", asked.get(asked.size() - 1).credential);
        // After the refusal both the AssureID and the SDK validation flags read false.
        assertFalse(sdk.isAssureIDAllowed());
        assertFalse(sdk.isSDKValidated());
        // Location authentication stays behind its licence gate: no location permission is asked for.
        sdk.enableLocationAuthentication(activity);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void licenceProcessingSendsImagesAndBarcodeAndHearsTheRefusal() throws Exception {
        // Blue front, green back and a barcode string, so each part of the request can be told
        // apart.
        processUsaLicence("KEY-20-A", card(Color.BLUE), card(Color.GREEN), "@ANSI 636000090002DL00410278");

        // errors was cleared after the licence refusal, so index 0 is the processing error.
        assertEquals("1 The license key is not activated.", errors.get(0));
        assertTrue(results.isEmpty());
        List<LicenceServer.Received> sent = LicenceServer.received("/CSSNService/CardProcessor/ProcessDLDuplexBS/0/");
        LicenceServer.Received request = sent.get(sent.size() - 1);
        assertEquals("KEY-20-A", request.credential);
        byte[] front = request.parts.get("file").bytes;
        // The "file" part starts with 0xFF 0xD8, the JPEG start marker, so the front bitmap is
        // sent JPEG-encoded.
        assertEquals(0xFF, front[0] & 0xFF);
        assertEquals(0xD8, front[1] & 0xFF);
        // The barcode arrives unchanged as the text of part "file2".
        assertEquals("@ANSI 636000090002DL00410278", request.text("file2"));
    }

    @Test
    public void licenceProcessingOfAFrontOnlyCardHearsTheRefusal() throws Exception {
        // With a null back and null barcode the same refusal message is heard.
        processUsaLicence("KEY-20-B", card(Color.BLUE), null, null);

        assertEquals("1 The license key is not activated.", errors.get(0));
    }

    @Test
    public void faceMatchWithoutBothImagesAnswersNoMatchWithTheFaceCamerasLiveness() throws Exception {
        NorrilinAndroidMobileSDKController sdk = NorrilinAndroidMobileSDKController.getInstance(activity);
        sdk.setWebServiceListener(webServiceListener);
        // The facial flag is set only around the call and cleared right after, as this class's
        // tearDown does not reset it.
        AppContext.getInstance().setFacialRecognized(true);
        ProcessImageRequestOptions options = ProcessImageRequestOptions.getInstance();
        options.norrilinCardType = 3;
        // The result is read with no waitFor, so with card type 3 and the facial flag set the
        // listener is called before callProcessImageServices returns.
        sdk.callProcessImageServices(card(Color.GRAY), null, null, activity, options);
        AppContext.getInstance().setFacialRecognized(false);

        FacialData facialData = (FacialData) results.get(0);
        // With no face image given, the match is false with confidence "0", while liveness reads
        // true.
        assertFalse(facialData.getFacialMatch());
        assertTrue(facialData.getFaceLivelinessDetection());
        assertEquals("0", facialData.getFacialMatchConfidenceRating());
    }

    @Test
    public void connectChainAndInstanceDeleteReachTheStandIn() throws Exception {
        NorrilinAndroidMobileSDKController sdk = NorrilinAndroidMobileSDKController.getInstance(activity, "dealer21", "secret", "", CONNECT_URL);
        sdk.setNorrilinErrorListener(errorListener);
        sdk.setConnectWebServiceListener(connectListener);
        waitFor(() -> !errors.isEmpty());
        // Counts instance requests already logged, so the new one is found by index and the wait
        // can tell when it arrives.
        int instancesBefore = LicenceServer.received("/AssureIDService/Document/Instance").size();

        ProcessImageRequestOptions options = ProcessImageRequestOptions.getInstance();
        sdk.callProcessImageConnectServices(card(Color.BLUE), card(Color.GREEN), "@ANSI 6360", activity, options);
        waitFor(() -> LicenceServer.received("/AssureIDService/Document/Instance").size() > instancesBefore);

        // get(instancesBefore) is the first instance request after the count, e.g. three earlier
        // entries put this test's request at index 3.
        LicenceServer.Received instance = LicenceServer.received("/AssureIDService/Document/Instance").get(instancesBefore);
        assertEquals("dealer21:secret", instance.credential);
        // The stand-in listed no subscription, so the chain sends the empty key it was given.
        assertEquals("", instance.text("SubscriptionId"));

        sdk.deleteInstanceConnectServices(activity, "instance-21");
        waitFor(() -> !results.isEmpty());
        LicenceServer.Received delete = LicenceServer.received("/AssureIDService/Document/instance-21").get(0);
        assertEquals("DELETE", delete.method);
        assertEquals("dealer21:secret", delete.credential);
        // The refused instance ended the chain: no upload followed and no result was heard. The
        // refused delete is reported as failed.
        assertEquals(instancesBefore + 2, LicenceServer.received("/AssureIDService/Document/").size());
        assertEquals(Arrays.asList("delete failed 4"), results);
    }

    @Test
    public void refusedBarcodePostIsReportedAsAFailure() throws Exception {
        // Barcode text, the two credential parts and the instance id; the credential is recorded
        // as the first two joined by a colon.
        HttpPostBarcodeDataConnectRequest post = new HttpPostBarcodeDataConnectRequest(activity, "@ANSI 6360", "dealer21", "secret", "instance-23");
        post.setBaseUrl(CONNECT_URL);
        // Only the code is kept, and 4 is the code this refusal produces.
        post.setListener((result, code) -> results.add(code));
        post.execute();
        waitFor(() -> !results.isEmpty());

        assertEquals(4, results.get(0));
    }

    @Test
    public void backImageUploadAfterAFrontOneKeepsItsOwnCacheFile() throws Exception {
        NorrilinAndroidMobileSDKController.getInstance(activity);
        // The front task, 0 as third argument, is only constructed; the back task, 1, is the one
        // executed.
        new HttpUploadImageConnectRequestTask(activity, card(Color.BLUE), 0, 0, "instance-11", "dealer21", "secret");
        HttpUploadImageConnectRequestTask back = new HttpUploadImageConnectRequestTask(activity, card(Color.GREEN), 1, 0, "instance-11", "dealer21", "secret");
        back.setBaseUrl(CONNECT_URL);
        back.setListener((result, code) -> results.add(code));
        back.execute();
        waitFor(() -> !results.isEmpty());

        // The back's file is named after its third argument, 1, even though the front task was
        // built first.
        assertTrue(new File(activity.getCacheDir(), "CardPhoto1.jpeg").exists());
    }

    /** Sends a USA driver's licence to server processing under the given key, after its licence check, and waits for an error. */
    private void processUsaLicence(String key, Bitmap front, Bitmap back, String barcode) throws Exception {
        NorrilinAndroidMobileSDKController sdk = NorrilinAndroidMobileSDKController.getInstance(activity, key);
        sdk.setNorrilinErrorListener(errorListener);
        sdk.setWebServiceListener(webServiceListener);
        waitFor(() -> !errors.isEmpty());
        // Drops the licence refusal so the second wait stops only on the processing error.
        errors.clear();

        ProcessImageRequestOptions options = ProcessImageRequestOptions.getInstance();
        options.norrilinCardType = 0;
        options.iRegion = 0;
        sdk.callProcessImageServices(front, back, barcode, activity, options);
        waitFor(() -> !errors.isEmpty());
    }

    private static Bitmap card(int color) {
        // 64 x 40 and one solid colour; only the colour differs between front and back.
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Poll.until gives null when the condition never held, which fails the test with "timed
        // out".
        assertTrue("timed out", Poll.until(condition::getAsBoolean) != null);
    }
}
