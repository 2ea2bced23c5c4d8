/*
 * Feeds hand-written JSON replies straight to the static parsers of the licence, passport,
 * medical-card and facial-data classes, then checks the getters, including how missing, null and
 * empty keys are read. AppContext's facial-recognized flag is process-wide, and one test turns it
 * on, so tearDown turns it off after every test. The jpeg helper supplies image fields in the
 * byte-array form the parsers read.
 */
package com.norrilin.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The processing replies' parsing, which lies behind the licence check: each card type's parser is
 * handed a reply directly.
 */
@RunWith(RobolectricTestRunner.class)
public class CardRepliesTest {

    @After
    public void tearDown() {
        // Without this reset, the flag set in the facial test would stay on for every later test
        // in the same process.
        AppContext.getInstance().setFacialRecognized(false);
    }

    @Test
    public void driversLicenseReplyGivesFieldsImagesAndTheCallersRegion() {
        // The reply says region 7, but the second argument, 0, is what getRegion returns, as the
        // assertion below shows.
        DriversLicenseCard card = DriversLicenseCard.licenseCardWithJson("{\"NameFirst\":\"JANE\",\"NameLast\":\"DOE\","
                + "\"City\":\"SPRINGFIELD\",\"State\":\"IL\",\"Zip\":\"62701\",\"Address2\":null,\"region\":7,"
                + "\"IsBarcodeRead\":true,\"FaceImage\":" + jpeg(Color.GRAY) + "}", 0);

        assertEquals("JANE", card.getNameFirst());
        assertEquals("62701", card.getZip());
        // A JSON null for Address2 and a missing LicenceID key both read as an empty string, while
        // a missing signature image stays null.
        assertEquals("", card.getAddress2());
        assertEquals("", card.getLicenceID());
        assertEquals(0, card.getRegion());
        assertTrue(card.getIsBarcodeRead());
        // The face bytes are decoded into a bitmap, so its width is the helper's 40.
        assertEquals(40, card.getFaceImage().getWidth());
        assertNull(card.getSignImage());
    }

    @Test
    public void driversLicenseReplyWithoutReadFlagsReadsThemAsNotRead() {
        // Only the first name is present, and each missing boolean flag reads false.
        DriversLicenseCard card = DriversLicenseCard.licenseCardWithJson("{\"NameFirst\":\"JANE\"}", 0);
        assertFalse(card.getIsBarcodeRead());
        assertFalse(card.getIsIDVerified());
        assertFalse(card.getIsOcrRead());
    }

    @Test
    public void passportReplyIsEmptyOnlyWithoutFirstNameOrNumber() {
        // NameFirst is present but empty, and a passport number is present, so isEmpty is false.
        // It is true when NameFirst is missing, and true when both values are empty strings.
        PassportCard passport = PassportCard.NorrilinPassportCardWithJson("{\"NameFirst\":\"\",\"PassportNumber\":\"X1234567\","
                + "\"Nationality\":\"USA\",\"ReformattedImage\":" + jpeg(Color.BLUE) + "}");
        assertEquals("USA", passport.getNationality());
        assertFalse(passport.isEmpty());
        assertEquals(40, passport.getReformattedImage().getWidth());
        // The authentication result is not in the reply and reads as an empty string.
        assertEquals("", passport.getAuthenticationResult());

        assertTrue(PassportCard.NorrilinPassportCardWithJson("{\"PassportNumber\":\"X1234567\"}").isEmpty());
        assertTrue(PassportCard.NorrilinPassportCardWithJson("{\"NameFirst\":\"\",\"PassportNumber\":\"\"}").isEmpty());
    }

    @Test
    public void medicalCardReplyGivesItsAddress() {
        MedicalCard card = MedicalCard.NorrilinMedicalCardWithJson("{\"City\":\"AUSTIN\",\"State\":\"TX\",\"Zip\":\"73301\"}");
        assertEquals("AUSTIN", card.getCity());
        assertEquals("TX", card.getState());
        assertEquals("73301", card.getZip());
        assertFalse(card.isEmpty());
        // City, state and zip alone are enough for the card not to be empty, while an empty object
        // gives a card that reports empty.
        assertTrue(MedicalCard.NorrilinMedicalCardWithJson("{}").isEmpty());
    }

    @Test
    public void facialReplyTakesLivenessFromTheFaceCamera() {
        // Liveness is not in the reply; getFaceLivelinessDetection reports this flag instead.
        AppContext.getInstance().setFacialRecognized(true);
        FacialData match = FacialData.NorrilinFacialDataWithJson("{\"FacialMatch\":true,\"TransactionId\":\"T-9\","
                + "\"FacialMatchConfidenceRating\":\"87\"}");
        assertTrue(match.getFacialMatch());
        assertTrue(match.getFaceLivelinessDetection());
        assertEquals("87", match.getFacialMatchConfidenceRating());

        // Parsing stops at the first missing key, so the rating falls back to "0".
        FacialData partial = FacialData.NorrilinFacialDataWithJson("{\"FacialMatch\":false}");
        assertFalse(partial.isEmpty());
        assertNull(partial.getTransactionId());
        assertEquals("0", partial.getFacialMatchConfidenceRating());
        // Text that is not JSON gives an object that reports empty instead of throwing.
        assertTrue(FacialData.NorrilinFacialDataWithJson("not json").isEmpty());
    }

    @Test
    public void facialReplyWithoutAMatchReadsAsNoMatch() {
        // The match flag is missing, so it reads false even though a transaction id is present.
        assertFalse(FacialData.NorrilinFacialDataWithJson("{\"TransactionId\":\"T-9\"}").getFacialMatch());
    }

    /** A 40 x 30 JPEG of one colour, as the JSON number array Gson reads into a byte[]. */
    public static String jpeg(int color) {
        // A solid-colour ARGB_8888 bitmap compressed at quality 90, so the decoded image is again
        // 40 by 30.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Arrays.toString writes the signed byte values as a bracketed, comma-separated list; with
        // the spaces removed it becomes a compact JSON number array that can be spliced straight
        // into the reply text.
        return Arrays.toString(out.toByteArray()).replace(" ", "");
    }
}
