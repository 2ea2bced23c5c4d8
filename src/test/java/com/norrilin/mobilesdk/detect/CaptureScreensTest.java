/*
 * Starts the SDK's card camera, PDF417 barcode camera and face camera screens directly with the
 * extras the controller would pass. It feeds them pictures and preview frames drawn in code
 * through Robolectric's camera shadow and checks what the cropping, error and facial listeners
 * report. setUp gets the controller for a plain caller activity and registers listeners that
 * append short labels to heard and keep the last image and attributes. cardPicture paints a grey
 * card on a darker table, blank with print bands or bearing a PDF417 made by ZXing, and jpeg or
 * nv21 turn it into what a camera hands over. Each test calls surfaceReady before giving frames,
 * firing the surface callbacks as the system would.
 */
package com.norrilin.mobilesdk.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.zcardcapture.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417RecognizerSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.CardCroppingListener;
import com.norrilin.mobilesdk.FacialRecognitionListener;
import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.detect.PDF417.CameraPDF417;

import com.zalleno.mobileapp.Poll;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The SDK's capture screens (jobs 18, 19, 22). The controller opens them only after its licence
 * check, which the stand-in refuses, so each test starts its screen as the controller would, with the
 * controller's extras and the caller's listeners. Robolectric's camera stands in for the device: the
 * test makes the surface, hands the picture or the preview frames where the device would, and hears
 * the listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureScreensTest {

    /**
     * Also the size asserted for cropped output; centred in a 640 x 480 picture the card leaves
     * 120 pixels at each side and 114 above and below.
     */
    private static final int CARD_WIDTH = 400;
    private static final int CARD_HEIGHT = 252;
    /**
     * Three greys with blue values 0xC8, 0x20 and 0x40: the card is brightest, ink darkest and the
     * table between them.
     */
    private static final int CARD = 0xFFC8C8C8;
    private static final int INK = 0xFF202020;
    private static final int TABLE = 0xFF404040;
    /**
     * Encoded into the back side's PDF417; the barcode test expects onPDF417Finish to give it back
     * character for character, control characters included.
     */
    private static final String LICENCE_BARCODE = "@\n\u001e\rANSI 636000090002DL00410278ZV03190008DLDAQD1234567\n"
            + "DCSDOE\nDACJANE\nDBB01151990\nDAG1 MAIN ST\nDAISPRINGFIELD\nDAJIL\nDAK62701\n";

    private Activity caller;
    private NorrilinAndroidMobileSDKController sdk;
    /** What the listeners heard, in order; the face camera reports from its own threads. */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Volatile for the same reason as heard: the face camera's callbacks can set these from its
     * own threads.
     */
    private volatile Bitmap heardImage;
    private volatile HashMap<String, Object> heardAttributes;
    /**
     * Kept so a test can drive the face screen through pause, stop, restart and resume.
     */
    private ActivityController<Camera2FacialRecognitionManual> faceController;

    /**
     * Both onCardCroppingFinish overloads record "crop" plus the card type, the mirrored one
     * adding " mirrored", so a test can tell which overload a screen called.
     */
    private final CardCroppingListener croppingListener = new CardCroppingListener() {
        @Override
        public void onCardCroppingStart(Activity activity) {
            heard.add("start");
        }

        @Override
        public void onOriginalCapture(Bitmap bitmap) {
            heard.add("original");
        }

        @Override
        public void onPDF417Finish(String pdf417Data) {
            heard.add("barcode " + pdf417Data);
        }

        @Override
        public void onCardCroppingFinish(Bitmap bitmap, int cardType, HashMap<String, Object> attributes) {
            heard.add("crop " + cardType);
            heardImage = bitmap;
            heardAttributes = attributes;
        }

        @Override
        public void onCardCroppingFinish(Bitmap bitmap, boolean mirrored, int cardType, HashMap<String, Object> attributes) {
            heard.add("crop " + cardType + (mirrored ? " mirrored" : ""));
            heardImage = bitmap;
            heardAttributes = attributes;
        }

        @Override
        public void onBarcodeTimeOut(Bitmap bitmap, HashMap<String, Object> attributes, Bitmap pdf417Image) {
            heard.add("timeout");
            heardImage = bitmap;
            heardAttributes = attributes;
        }

        @Override
        public void onCancelCapture(Bitmap bitmap, HashMap<String, Object> attributes, Bitmap reference) {
            heard.add("cancel");
            heardImage = bitmap;
            heardAttributes = attributes;
        }

        @Override
        public void onCardImageCaptured() {
            heard.add("captured");
        }
    };

    @Before
    public void setUp() {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // No key is given, so setUp waits on no licence check.
        sdk = NorrilinAndroidMobileSDKController.getInstance(caller);
        sdk.setCardCroppingListener(croppingListener);
        sdk.setNorrilinErrorListener((code, message) -> heard.add("error " + code + " " + message));
    }

    @After
    public void tearDown() {
        NorrilinAndroidMobileSDKController.cleanup();
        // Facial calls elsewhere can leave the flag set; clearing it keeps tests apart.
        AppContext.getInstance().setFacialRecognized(false);
    }

    @Test
    public void cardCameraCropsTheTappedPictureAndGradesIt() throws Exception {
        // Card type 0; the picture is handed over by takePicture rather than by preview frames.
        Camera2CardDetectManual screen = startCardCamera(0);
        takePicture(screen);
        waitFor(() -> heard.contains("crop 0"));

        // The tap reports "captured" first, then the start, the original and the crop of type 0,
        // in that order.
        assertEquals(List.of("captured", "start", "original", "crop 0"), heard);
        assertEquals(CARD_WIDTH, heardImage.getWidth());
        assertEquals(CARD_HEIGHT, heardImage.getHeight());
        // IS_SHARP and HAS_GLARE hold Booleans, so assertEquals compares them with true and false.
        assertEquals(true, heardAttributes.get("IS_SHARP"));
        assertEquals(false, heardAttributes.get("HAS_GLARE"));
        // The screen closes itself after reporting the crop.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cardCameraReportsAnIdWherePassportWasExpected() throws Exception {
        // Card type 2; the error text asserted below says a passport was expected.
        takePicture(startCardCamera(2));
        waitFor(() -> heard.stream().anyMatch(h -> h.startsWith("error")));

        assertEquals("error 16 Incorrect document type scanned. Passport was expected,but ID was scanned.", heard.get(heard.size() - 1));
        // The wrong document type ends the capture without any crop callback.
        assertTrue(heard.stream().noneMatch(h -> h.startsWith("crop")));
    }

    @Test
    public void viewfinderDrawsTheFrameItIsGiven() {
        ViewfinderView viewfinder = new ViewfinderView(caller, null);
        // The frame is the card's 400 x 252 centred on a 480 x 800 canvas: (480 - 400) / 2 = 40
        // and (800 - 252) / 2 = 274; the test passes if drawing does not throw.
        viewfinder.setFrame(new Rect(40, 274, 440, 526));
        viewfinder.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void barcodeCameraReadsThePdf417WithItsMessagesAndCropsTheBackSide() throws Exception {
        // Text, then red, green, blue and alpha, as the next assertion shows: 0, 0, 128 and 200
        // become Color.argb(200, 0, 0, 128).
        sdk.setInitialMessageDescriptor("Scan the back", 0, 0, 128, 200);
        sdk.setFinalMessageDescriptor("Barcode read", 0, 128, 0, 200);
        // Initial message shown, barcode crop on, crop on cancel off.
        CameraPDF417 screen = startBarcodeCamera(true, true, false);
        TextView initial = findText(screen.getWindow().getDecorView(), "Scan the back");
        assertEquals(View.VISIBLE, initial.getVisibility());
        assertEquals(Color.argb(200, 0, 0, 128), ((ColorDrawable) initial.getBackground()).getColor());

        surfaceReady(find(screen.getWindow().getDecorView(), SurfaceView.class));
        // The whole 640 x 480 picture goes in as one preview frame on the camera AppContext holds.
        shadowOf(AppContext.getInstance().getCamera()).invokePreviewCallback(nv21(cardPicture(640, 480, LICENCE_BARCODE)));
        waitFor(() -> heard.size() == 2);

        // The back side's crop is heard before the decoded barcode.
        assertEquals(List.of("crop 0", "barcode " + LICENCE_BARCODE), heard);
        assertEquals(CARD_WIDTH, heardImage.getWidth());
        assertTrue(heardAttributes.containsKey("SHARPNESS_GRADE"));
        // After the read the final message is shown.
        assertEquals(View.VISIBLE, findText(screen.getWindow().getDecorView(), "Barcode read").getVisibility());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void barcodeCameraTimesOutWithTheCroppedFrameAndBackCancels() throws Exception {
        CameraPDF417 screen = startBarcodeCamera(false, true, false);
        surfaceReady(find(screen.getWindow().getDecorView(), SurfaceView.class));
        // A frame with no barcode, then 20 seconds of looper time so the screen's timeout can
        // fire.
        shadowOf(AppContext.getInstance().getCamera()).invokePreviewCallback(nv21(cardPicture(640, 480, null)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor(() -> heard.contains("timeout"));

        // After the timeout the screen stays open and is what getBarcodeCameraContext returns, so
        // resumeScanningBarcodeCamera can act on it.
        assertEquals(screen, sdk.getBarcodeCameraContext());
        assertEquals(CARD_WIDTH, heardImage.getWidth());
        assertTrue(heardAttributes.containsKey("GLARE_GRADE"));
        assertFalse(screen.isFinishing());

        sdk.resumeScanningBarcodeCamera();
        screen.onBackPressed();
        assertEquals(List.of("timeout", "cancel"), heard);
        // With canCropBarcodeOnCancel false the cancel carries a null bitmap.
        assertNull(heardImage);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void faceCameraCompletesOnATurnOfTheHead() throws Exception {
        Camera2FacialRecognitionManual screen = startFaceCamera();
        Camera.Size size = turnHead(screen);

        assertEquals(List.of("face completed"), heard);
        // The face image's height is the preview's width: it comes out turned to portrait.
        assertEquals(size.width, heardImage.getHeight());
        assertTrue(AppContext.getInstance().getFaceLivelinessDetection());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void faceCameraTimesOutWithoutATurnAndBackCancels() throws Exception {
        // A 5-second limit, two frames with the head still, then 5 seconds of looper time bring up
        // the timeout dialog.
        sdk.setFacialRecognitionTimeoutInSeconds(5);
        Camera2FacialRecognitionManual screen = startFaceCamera();
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(faceFrame(size.width, size.height, 0));
        shadowOf(camera).invokePreviewCallback(faceFrame(size.width, size.height, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Pressing its positive button is what reports the time-out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !heard.isEmpty());
        assertEquals(List.of("face timed out"), heard);
        assertEquals(size.width, heardImage.getHeight());
        assertTrue(screen.isFinishing());

        // A second face screen backed out at once reports a cancel and leaves liveness false.
        startFaceCamera().onBackPressed();
        assertEquals(List.of("face timed out", "face canceled"), heard);
        assertFalse(AppContext.getInstance().getFaceLivelinessDetection());
    }

    @Test
    public void faceCameraCompletesAfterTheUserLeavesAndComesBack() throws Exception {
        Camera2FacialRecognitionManual screen = startFaceCamera();
        // A full leave-and-return cycle; surfaceReady runs again afterwards, since only the test
        // fires surface callbacks.
        faceController.pause().stop().restart().start().resume();
        surfaceReady(find(screen.getWindow().getDecorView(), SurfaceView.class));
        turnHead(screen);

        assertEquals(List.of("face completed"), heard);
    }

    @Test
    @Config(shadows = HeldCamera.class)
    public void faceCameraHeldByAnotherAppTimesOut() throws Exception {
        // HeldCamera makes Camera.open throw, so no frame ever arrives; the screen still times out
        // after 5 seconds and reports through the same dialog.
        sdk.setFacialRecognitionTimeoutInSeconds(5);
        Camera2FacialRecognitionManual screen = startFaceCamera();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !heard.isEmpty());

        assertEquals(List.of("face timed out"), heard);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void faceCameraPreviewsAtASupportedSize() {
        Camera camera = ReflectionHelpers.getField(startFaceCamera(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The message names the chosen size if it is not in the camera's supported list.
        assertTrue(size.width + "x" + size.height, camera.getParameters().getSupportedPreviewSizes().contains(size));
    }

    /** An 8-inch tablet at 240 dpi: 1080 x 1650 pixels, 4.5 x 6.9 inches. */
    @Test
    @Config(qualifiers = "w720dp-h1100dp-hdpi")
    public void faceCameraTurnsThePreviewForATablet() {
        Camera camera = ReflectionHelpers.getField(startFaceCamera(), "camera");
        // With these tablet qualifiers the preview is not rotated: display orientation 0.
        assertEquals(0, shadowOf(camera).getDisplayOrientation());
    }

    /** The device's camera while another app holds it: opening it fails. */
    @Implements(Camera.class)
    public static class HeldCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** Shows the face camera a face, then the face turned, and waits until it is heard; gives the preview size. */
    private Camera.Size turnHead(Camera2FacialRecognitionManual screen) throws Exception {
        // The screen's camera is read from its private field "camera" by reflection.
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // First frame: face box centred, no turn.
        shadowOf(camera).invokePreviewCallback(faceFrame(size.width, size.height, 0));
        // The next frame comes a little later, as from a device, after the first frame's check.
        Thread.sleep(300);
        // The second frame moves the box by a quarter of the frame's height, e.g. 120 rows for a
        // 640 x 480 preview.
        shadowOf(camera).invokePreviewCallback(faceFrame(size.width, size.height, size.height / 4));
        waitFor(() -> !heard.isEmpty());
        return size;
    }

    /** The face camera as showManualFacialCameraInterface starts it, its surface made by the system. */
    private Camera2FacialRecognitionManual startFaceCamera() {
        // Set on every call, so a second startFaceCamera replaces the earlier listener with one
        // that writes to the same fields.
        sdk.setFacialListener(new FacialRecognitionListener() {
            @Override
            public void onFacialRecognitionCompleted(Bitmap faceImage) {
                heard.add("face completed");
                heardImage = faceImage;
            }

            @Override
            public void onFacialRecognitionTimedOut(Bitmap faceImage) {
                heard.add("face timed out");
                heardImage = faceImage;
            }

            @Override
            public void onFacialRecognitionCanceled() {
                heard.add("face canceled");
            }
        });
        Intent intent = new Intent(caller, Camera2FacialRecognitionManual.class).putExtra("width", 0).putExtra("height", 0)
                .putExtra("FLASHLIGHT", false).putExtra("showStatusBar", false).putExtra("showActionBar", false);
        // setup runs the activity through create, start and resume before the surface is made.
        faceController = Robolectric.buildActivity(Camera2FacialRecognitionManual.class, intent).setup();
        Camera2FacialRecognitionManual screen = faceController.get();
        surfaceReady(find(screen.getWindow().getDecorView(), SurfaceView.class));
        return screen;
    }

    /**
     * A front camera frame (NV21, colourless): a lit face on a dark room, in the middle or moved along the
     * frame's height by the given rows (the head turned, as a portrait screen sees the sensor's frame).
     */
    private static byte[] faceFrame(int width, int height, int turn) {
        // NV21: width * height luma bytes then half as many chroma bytes, e.g. 640 x 480 gives
        // 307200 + 153600 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // A 100 x 80 box centred on the frame, its top moved down by turn rows.
        int faceLeft = width / 2 - 50;
        int faceTop = height / 2 - 40 + turn;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean face = x >= faceLeft && x < faceLeft + 100 && y >= faceTop && y < faceTop + 80;
                // Luma 200 inside the box and 40 outside: a bright face on a dark room.
                frame[y * width + x] = (byte) (face ? 200 : 40);
            }
        }
        // Every chroma byte 128 makes the frame colourless.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }

    /** The barcode camera as showCameraInterfacePDF417 starts it. */
    private CameraPDF417 startBarcodeCamera(boolean showInitialMessage, boolean cropBarcode, boolean cropBarcodeOnCancel) {
        // Allows a PDF417 with no quiet zone; the settings reach the screen in the recognizer
        // array extra.
        Pdf417RecognizerSettings settings = new Pdf417RecognizerSettings();
        settings.setNullQuietZoneAllowed(true);
        Intent intent = new Intent(caller, CameraPDF417.class)
                .putExtra("FLASHLIGHT", false).putExtra("SHOWINITIALMESSAGE", showInitialMessage).putExtra("WATERMARK", true)
                .putExtra("canCropBarcode", cropBarcode).putExtra("canCropBarcodeOnCancel", cropBarcodeOnCancel)
                .putExtra("showStatusBar", false).putExtra("showActionBar", false).putExtra("stopScanning", false)
                .putExtra("EXTRAS_LICENSE_KEY", "YOUR_MICROBLINK_LICENSE_KEY").putExtra("EXTRAS_LICENSEE", "card-reader")
                .putExtra("EXTRAS_RECOGNIZER_SETTINGS_ARRAY", new RecognizerSettings[]{settings});
        return Robolectric.buildActivity(CameraPDF417.class, intent).setup().get();
    }

    /** The card camera as showManualCameraInterface starts it. */
    private Camera2CardDetectManual startCardCamera(int cardType) {
        Intent intent = new Intent(caller, Camera2CardDetectManual.class)
                .putExtra("cardType", cardType).putExtra("isBackSide", false).putExtra("width", 0).putExtra("height", 0)
                .putExtra("showWatermark", true).putExtra("FLASHLIGHT", false).putExtra("showStatusBar", false)
                .putExtra("showActionBar", false).putExtra("canShowBrackets", false);
        return Robolectric.buildActivity(Camera2CardDetectManual.class, intent).setup().get();
    }

    /** The user taps the preview; the device's camera hands over the JPEG of an ID card on a table. */
    private void takePicture(Camera2CardDetectManual screen) throws WriterException {
        // Taps the preview as the user would, then calls onPictureTaken with the JPEG, as the
        // device's camera would after the shot.
        CameraPreviewManual preview = find(screen.getWindow().getDecorView(), CameraPreviewManual.class);
        surfaceReady(preview);
        preview.performClick();
        Camera camera = AppContext.getInstance().getCamera();
        preview.onPictureTaken(jpeg(cardPicture(640, 480, null)), camera);
    }

    /** The system makes the surface and lays it out twice, as it does after the preview resizes itself. */
    private static void surfaceReady(SurfaceView view) {
        // Every registered callback gets surfaceCreated, then two surfaceChanged calls at 480 x
        // 800 RGBX_8888.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 480, 800);
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 480, 800);
    }

    /**
     * Brightness of a card (an ID's proportion) on a dark table: with barcode text, the card's back with
     * that PDF417 on it, else its front with three lines of print.
     */
    private static int[] cardPicture(int width, int height, String barcode) throws WriterException {
        int[] pixels = new int[width * height];
        int left = (width - CARD_WIDTH) / 2;
        int top = (height - CARD_HEIGHT) / 2;
        // The matrix is asked for 360 x 172, the card less 40 and 80; it is centred below using
        // its own width and height.
        BitMatrix code = barcode == null ? null : new PDF417Writer().encode(barcode, BarcodeFormat.PDF_417, CARD_WIDTH - 40, CARD_HEIGHT - 80);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cardX = x - left;
                int cardY = y - top;
                boolean onCard = cardX >= 0 && cardX < CARD_WIDTH && cardY >= 0 && cardY < CARD_HEIGHT;
                boolean ink;
                if (code == null) {
                    // Print bands on the front: card rows 40 to 49, 100 to 109, 160 to 169 and 220
                    // to 229, each from x 40 to 359.
                    ink = onCard && cardX >= 40 && cardX < CARD_WIDTH - 40 && cardY % 60 >= 40 && cardY % 60 < 50;
                } else {
                    // Matrix coordinates are offset so the barcode sits centred on the card; the
                    // back has no ink outside it.
                    int codeX = cardX - (CARD_WIDTH - code.getWidth()) / 2;
                    int codeY = cardY - (CARD_HEIGHT - code.getHeight()) / 2;
                    ink = codeX >= 0 && codeX < code.getWidth() && codeY >= 0 && codeY < code.getHeight() && code.get(codeX, codeY);
                }
                // Ink wins over the card, and off-card pixels are table.
                pixels[y * width + x] = ink ? INK : (onCard ? CARD : TABLE);
            }
        }
        return pixels;
    }

    /** A camera preview frame: the picture's grey levels as NV21, colourless. */
    private static byte[] nv21(int[] pixels) {
        byte[] frame = new byte[pixels.length * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            // Takes the blue byte, equal to the grey level here, into the 16 to 235 luma range:
            // card 200 gives 187, table 64 gives 70, ink 32 gives 43.
            frame[i] = (byte) (16 + (pixels[i] & 0xFF) * 219 / 255);
        }
        Arrays.fill(frame, pixels.length, frame.length, (byte) 128);
        return frame;
    }

    private static byte[] jpeg(int[] pixels) {
        // Fixed at 640 x 480, so pixels must hold exactly 307200 values.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 640, 0, 0, 640, 480);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the card's edges and print as close to the pixels as JPEG allows.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Any view of the type matches, so the first one met is returned.
        return find(view, type, found -> true);
    }

    private static TextView findText(View view, String text) {
        return find(view, TextView.class, found -> text.contentEquals(found.getText()));
    }

    /**
     * Depth first: the view itself is tested before its children, in child order, and null comes
     * back when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type, Predicate<T> match) {
        if (type.isInstance(view) && match.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The Poll.until result is ignored here, so a timeout does not fail at once; the
        // assertions that follow do.
        Poll.until(condition::getAsBoolean);
    }
}
