/*
 * Exercises the controller singleton's e-passport chip reading. listenNFC registers foreground
 * dispatch for IsoDep tags, and readNFCTag checks the AssureID flag and the MRZ fields before
 * reading a tag, whose result can arrive after the call returns. Outcomes come back only through
 * the listener set in setUp, which records each callback as a string in heard so the tests can
 * compare them in order. A third test covers the chip-data path without a tag: dates formatted
 * from a DG1 MRZ, and a JPEG 2000 face image decoded by NFCUtils.
 */
package com.norrilin.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jj2000.j2k.encoder.Encoder;
import jj2000.j2k.util.ParameterList;

/**
 * The e-passport chip read (job 23). It lies behind the licence reply's AssureID flag, which the
 * refusing stand-in never grants, so these tests put a licence in the controller's private
 * licenseDetails field, as a reply would, and start at listenNFC and readNFCTag.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcReadTest {

    private Activity activity;
    private NorrilinAndroidMobileSDKController controller;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = NorrilinAndroidMobileSDKController.getInstance(activity);
        controller.setNorrilinTagReadingListener(new NorrilinTagReadingListener() {
            @Override
            public void tagReadSucceeded(NorrilinNFCCardDetails cardDetails, Bitmap faceImage, Bitmap signatureImage) {
                // Only the document number is kept, so a successful read shows as "read " followed
                // by that number.
                heard.add("read " + cardDetails.DocumentNumber);
            }

            @Override
            public void tagReadFailed(String message) {
                // The message is kept as given; string concatenation turns a null message into the
                // text "null".
                heard.add("failed " + message);
            }
        });
    }

    @After
    public void tearDown() {
        NorrilinAndroidMobileSDKController.cleanup();
    }

    @Test
    public void chipThatDoesNotAnswerEndsInTagReadFailed() throws Exception {
        // NFC support is declared and the adapter enabled before listenNFC registers with this
        // adapter.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        shadowOf(adapter).setEnabled(true);
        controller.listenNFC(activity, adapter);
        assertSame(activity, shadowOf(adapter).getEnabledActivity());
        // The dispatch filters on IsoDep, given as the first entry of the first tech list.
        assertEquals(IsoDep.class.getName(), shadowOf(adapter).getTechLists()[0][0]);

        // The tapped tag as the foreground dispatch hands it over; its IsoDep answers no APDU.
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0);
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        // AssureID is granted just before the read, which is where the flag is checked.
        setLicence(true);
        // The MRZ fields are the document number, then the date of birth and the expiry date as
        // yymmdd: here 740812 and 120415.
        controller.readNFCTag(intent, "L898902C3", "740812", "120415");

        // Waits up to about 10 seconds, idling the main looper, because the result reaches the
        // listener after readNFCTag has returned.
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The IsoDep's IOException, which has no message here, reaches the listener through scuba and
        // jmrtd as the failed read's message; a real tag out of reach gives "Tag was lost.".
        assertEquals(Arrays.asList("failed null"), heard);
    }

    @Test
    public void readNFCTagRefusesWithoutAssureIDAndWithBadMrzFields() throws Exception {
        // The intent carries no tag; both calls are refused before a tag would be needed.
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
        setLicence(false);
        controller.readNFCTag(intent, "L898902C3", "740812", "120415");
        setLicence(true);
        // The date of birth has eight digits, 19740812, instead of the six-digit yymmdd form, so
        // the MRZ check refuses it.
        controller.readNFCTag(intent, "L898902C3", "19740812", "120415");

        // Both refusals are already in heard without any looper idling, so they reach the listener
        // before readNFCTag returns.
        assertEquals("failed Not Authorized to read eChips", heard.get(0));
        // The message doubles as the assertion text, so a mismatch shows the full refusal.
        assertTrue(heard.get(1), heard.get(1).startsWith("failed Either document number(L898902C3),date of birth(19740812)"));
    }

    @Test
    public void chipDataGivesDatesAndImages() throws Exception {
        // A two-line passport MRZ of 44 characters per line; its second line carries the birth
        // date 740812 and the expiry 120415.
        MRZInfo mrz = new MRZInfo("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<"
                + "L898902C36UTO7408122F1204159ZE184226B<<<<<10");
        NorrilinNFCCardDetails details = new NorrilinNFCCardDetails(new DG1File(mrz));
        // Traced: yymmdd 740812 becomes MM/dd/yyyy 08/12/1974, and 120415 becomes 04/15/2012; here
        // the century is 19 for the birth date and 20 for the expiry.
        assertEquals("08/12/1974", details.getDateOfBirth());
        assertEquals("04/15/2012", details.getDateOfExpiry());

        // A chip's face image is mostly JPEG 2000: a 16 x 8 red image, encoded losslessly.
        byte[] jp2 = jpeg2000(16, 8, 0xC8, 0x20, 0x10);
        // decodeImage is given the whole array's length and the JP2 mime type.
        Bitmap face = NFCUtils.decodeImage(jp2, jp2.length, "image/jp2");
        assertEquals(16, face.getWidth());
        assertEquals(8, face.getHeight());
        // Lossless coding keeps every pixel exact, so any interior point equals the encoded
        // colour.
        assertEquals(Color.rgb(0xC8, 0x20, 0x10), face.getPixel(5, 5));
    }

    /** The licence reply's AssureID flag, as a reply would leave it in the controller. */
    private void setLicence(boolean assureIDAllowed) throws Exception {
        LicenseDetails licence = new LicenseDetails();
        licence.setAssureIDAllowed(assureIDAllowed);
        Field field = NorrilinAndroidMobileSDKController.class.getDeclaredField("licenseDetails");
        field.setAccessible(true);
        field.set(controller, licence);
    }

    /** One colour as a JP2 file, through jj2000's encoder (it reads PPM files). */
    private static byte[] jpeg2000(int width, int height, int r, int g, int b) throws Exception {
        File dir = Files.createTempDirectory("jp2").toFile();
        File ppm = new File(dir, "face.ppm");
        File jp2 = new File(dir, "face.jp2");
        try (FileOutputStream out = new FileOutputStream(ppm)) {
            // A binary P6 PPM header: the magic, the width and height, then 255 as the largest
            // sample value, with the pixel bytes following right after the last newline.
            out.write(("P6\n" + width + " " + height + "\n255\n").getBytes("US-ASCII"));
            // width times height RGB triplets: for the face, 16 × 8 = 128 pixels, or 384 bytes.
            for (int i = 0; i < width * height; i++) {
                out.write(new byte[]{(byte) r, (byte) g, (byte) b});
            }
        }
        ParameterList defaults = new ParameterList();
        // Each entry is read with its name at index 0 and its default value at index 3; entries
        // without a default are skipped.
        for (String[] parameter : Encoder.getAllParameters()) {
            if (parameter[3] != null) {
                defaults.put(parameter[0], parameter[3]);
            }
        }
        // Every option not put below falls back to those defaults.
        ParameterList parameters = new ParameterList(defaults);
        parameters.put("i", ppm.getPath());
        parameters.put("o", jp2.getPath());
        // With file_format on, the encoder writes a JP2 file rather than a bare codestream.
        parameters.put("file_format", "on");
        parameters.put("lossless", "on");
        parameters.put("verbose", "off");
        // run is called directly on this thread, so the output file is complete when it is read on
        // the next line.
        new Encoder(parameters).run();
        return Files.readAllBytes(jp2.toPath());
    }
}
