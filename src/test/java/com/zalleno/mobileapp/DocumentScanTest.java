/*
 * Tests open ScanOtherDocActivity and wait for the SDK's refusal of the licence key, shown in a
 * dialog titled with the document description. They then call the card-cropping callback directly
 * with a plain white bitmap as the crop. The activity uploads it and finishes, and the test reads
 * the toast and the images CustomerServer keeps for the customer. The SDK is cleaned up around
 * every test, so no SDK state passes between tests or into other classes that use these helpers.
 */
package com.zalleno.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.zalleno.stubs.CustomerServer;
import com.zalleno.stubs.CustomerStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Scanning and uploading another document (job 15): ScanOtherDocActivity, opened from the documents
 * screen, asks the SDK to check the app's licence key (refused); behind that check it is handed the
 * card camera's crop, uploads it with AddDocument, and the replacement server keeps it with the customer.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentScanTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Annotated for both before and after, so each test starts and ends with a fresh SDK.
     */
    @Before
    @After
    public void freshSdk() {
        NorrilinAndroidMobileSDKController.cleanup();
    }

    /** Opens the document scan and waits for the licence refusal, titled with the document's description. */
    static ScanOtherDocActivity open(Intent intent) throws Exception {
        ScanOtherDocActivity scan = Robolectric.buildActivity(ScanOtherDocActivity.class, intent).setup().get();
        // The refusal dialog is the only sign the licence check ran; the crop is then handed over
        // directly through the callback.
        assertEquals("Invalid License Key", Dialogs.message(Dialogs.titled(intent.getStringExtra("documentdescription"))));
        return scan;
    }

    /** The card camera's crop of a page, for any document type: it reports the type it found (0, an ID). */
    static String upload(ScanOtherDocActivity scan) throws Exception {
        // An 80 by 50 page, whose size is checked again after the stored bytes are decoded.
        Bitmap page = Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        scan.onCardCroppingFinish(page, false, 0, new HashMap<>());
        // Waits until the activity finishes after its upload; a timeout gives null and fails the
        // assertion.
        assertNotNull(Poll.until(scan::isFinishing));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pageIsUploadedForTheCustomer() throws Exception {
        SignedIn.as("sales2", "Bayside#2024");
        OtherDocActivity documents = Robolectric.buildActivity(OtherDocActivity.class,
                new Intent(context, OtherDocActivity.class).putExtra("customerid", "1004")).setup().get();
        ((LinearLayout) documents.findViewById(R.id.layout_otherdocs)).getChildAt(1).performClick();
        ScanOtherDocActivity scan = open(shadowOf(documents).getNextStartedActivity());
        // Counted first so the check holds however many images the customer already has.
        int before = CustomerServer.store().images(1004).size();

        assertEquals("Document uploaded.", upload(scan));
        List<CustomerStore.Image> images = CustomerServer.store().images(1004);
        assertEquals(before + 1, images.size());
        // The new image is appended after the existing ones, at index before.
        CustomerStore.Image document = images.get(before);
        // Type and description are the extras the documents screen put on the intent.
        assertEquals(Arrays.asList("5", "Pay Stub"), Arrays.asList(document.type, document.description));
        Bitmap stored = BitmapFactory.decodeByteArray(document.bytes, 0, document.bytes.length);
        assertEquals(Arrays.asList(80, 50), Arrays.asList(stored.getWidth(), stored.getHeight()));
    }

    @Test
    public void anotherDealersCustomerIsRefused() throws Exception {
        SignedIn.as("sales2", "Bayside#2024");
        int before = CustomerServer.store().images(1001).size();
        // Opened directly while the second user is signed in, for a customer that the first user's
        // search finds.
        ScanOtherDocActivity scan = open(new Intent(context, ScanOtherDocActivity.class).putExtra("customerid", "1001")
                .putExtra("documentdescription", "Pay Stub").putExtra("documenttype", "5"));

        assertEquals("Customer 1001 was not found.", upload(scan));
        // Nothing is stored for the refused customer.
        assertEquals(before, CustomerServer.store().images(1001).size());
    }
}
