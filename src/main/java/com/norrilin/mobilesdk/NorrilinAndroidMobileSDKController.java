/*
 * Validates a licence key or connect credentials against a web service, launches the card, barcode
 * and face capture activities, and sends captured images for processing, reporting every outcome
 * through listeners the app supplies. The getInstance overloads create or reuse one shared
 * instance and, when given new credentials, start an asynchronous validation whose result handler
 * fills licenseDetails. Every camera launch runs checkLicenseAndAccount, so validation must have
 * completed first. Processing responses are parsed into card objects and compared with the
 * geocoded device location that enableLocationAuthentication collects. Task states in AppContext
 * mark validation, processing and capture as running or finished, and cleanup drops the instance
 * with all its listeners.
 */
package com.norrilin.mobilesdk;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.norrilin.mobilesdk.detect.Camera2CardDetectManual;
import com.norrilin.mobilesdk.detect.Camera2FacialRecognitionManual;
import com.norrilin.mobilesdk.detect.FinalDescriptor;
import com.norrilin.mobilesdk.detect.InitialDescriptor;
import com.norrilin.mobilesdk.detect.PDF417.CameraPDF417;
import com.norrilin.mobilesdk.task.NdefReaderTask;
import com.norrilin.mobilesdk.util.HttpDeleteInstanceConnectRequest;
import com.norrilin.mobilesdk.util.HttpProcessImageConnectRequestTask;
import com.norrilin.mobilesdk.util.HttpProcessImageRequestTask;
import com.norrilin.mobilesdk.util.HttpValidateConnectSubscriptionRequestTask;
import com.norrilin.mobilesdk.util.HttpValidateLicenseRequestTask;
import com.norrilin.mobilesdk.util.NetworkListener;
import com.norrilin.mobilesdk.util.Utils;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417RecognizerSettings;
import com.microblink.recognizers.settings.RecognizerSettings;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so startLocationUpdates can register the controller itself with the
 * LocationManager; onLocationChanged then geocodes each new location into deviceAddress, which the
 * location tests on parsed cards read.
 */
public class NorrilinAndroidMobileSDKController implements LocationListener {

    private static final String logTag = NorrilinAndroidMobileSDKController.class.getName();
    /**
     * The one shared controller. The getInstance overloads that take an activity set it, cleanup
     * clears it, and the no-argument getInstance only reads it, so that one can return null.
     */
    private static NorrilinAndroidMobileSDKController instance;

    /**
     * Gives code without a controller reference the activity most recently passed to getInstance;
     * returns null before the first such call and again after cleanup.
     */
    public static Context getSdkContext(){
        if(instance!=null) {
            if (instance.getContext() != null) {
                return instance.getContext();
            }
        }
        return null;
    }

    private final String defaultHost = "webservices.example";
    /**
     * Full base URL for the connect subscription check, connect processing and instance deletion;
     * it is used only when cloudUrl is null at the time of the call.
     */
    private final String defaultServiceUrl = "https://services.example/AssureIDService";

    private NorrilinErrorListener errorListener;
    private NorrilinTagReadingListener tagReadingListener = null;
    private NfcAdapter nfcAdapter = null;
    /**
     * Set by listenNFC and handed to NdefReaderTask by readNFCTag, so listenNFC must run before a
     * tag is read.
     */
    private Activity nfcActivity = null;
    public final String MIME_TEXT_PLAIN = "text/plain";


    /**
     * Activity from the most recent getInstance call; validation tasks, the UI-thread hop in
     * onCardImageCaptured and the PDF417 intent all use it.
     */
    private Activity context;
    /**
     * Last key sent for validation. The getInstance overloads and setLicensekey compare a new key
     * with it, trimmed and ignoring case, and skip revalidation when they match.
     */
    private String licenseKey = "";
    /**
     * Becomes true when a validation response with a success code arrives; checkLicenseAndAccount
     * uses it only to choose its error message.
     */
    private boolean sdkValidated = false;
    private String connectUsername = "";
    private String connectPassword = "";
    private String connectId = "";
    /**
     * Set to true whenever the connect form of getInstance stores new credentials;
     * checkLicenseAndAccount then reports a bad response code with the credentials message, and
     * isAssureIDWS returns this value.
     */
    private boolean assureIDCredentialsFailed = false;
    /**
     * Holds a host name on the licence path and a full base URL on the connect path; it starts as
     * the bare default host.
     */
    private String cloudUrl = defaultHost;
    /**
     * Card type of the current capture or processing call: 0 driver's licence, 1 medical card, 2
     * passport, 3 facial match, as the switch in onProcessImageResult maps them to result classes.
     */
    private int cardType = 0;
    /**
     * cameraActivity, cardType, region and isBackSide are kept in fields so a launch deferred by
     * getInstanceAndShowCameraInterface can be replayed from a validation result handler later.
     */
    private Activity cameraActivity;
    private boolean isBackSide = false;
    private int region = 0;
    private boolean canShowBrackets = false;
    /**
     * Null until a validation response is parsed; the connect handler resets it to null before
     * parsing and both handlers clear it on a JSON error. The licence checks treat null as
     * invalid.
     */
    private LicenseDetails licenseDetails;

    private WebServiceListener webServiceListener = null;
    private ConnectWebserviceListener connectWebServiceListener = null;
    private CardCroppingListener cardCroppingListener = null;

    /**
     * The quoted text "NA" marks that no barcode data has arrived; parseResponseError compares
     * pdf417Data with this exact string to decide whether state result codes are checked.
     */
    private String pdf417Data = "\"NA\"";
    /**
     * The barcode camera activity received in onPdf417Captured, kept so the finish, pause and
     * resume methods can reach it.
     */
    private CameraPDF417 barcodeCamera = null;
    private FacialRecognitionListener facialListener = null;

    private boolean gpsProviderEnabled = false;
    private boolean locationAuthEnabled = false;
    /**
     * Guards enableLocationAuthentication so location updates are requested at most once while the
     * controller lives.
     */
    private boolean locationUpdatesStarted = false;
    private boolean networkProviderEnabled = false;
    private boolean pendingLocationAuth = false;
    private Location lastLocation;
    /**
     * The minimum distance in metres between location updates.
     */
    private final long minUpdateDistanceMetres = 1000;
    private final long minUpdateIntervalMillis = 1000 * 60 * 5;
    private LocationManager locationManager;
    private Geocoder geocoder;
    /**
     * First geocoder result for the latest location; each getDevice getter reads from it and
     * returns null while it is null.
     */
    private Address deviceAddress;
    private double latitude;
    private double longitude;
    /**
     * Default of 20 seconds; setFacialRecognitionTimeoutInSeconds only replaces it with values of
     * 5 or more.
     */
    private int facialRecognitionTimeoutSeconds = 20;
    private boolean showFacialTimeoutDialog = true;

    //Default barcode listener that keeps the barcode camera and forwards its timeout to the cropping listener.
    private PDF417Listener pdf417Listener = new PDF417Listener() {
        @Override
        public void onPdf417Captured(CameraPDF417 barcodeCamera, Bitmap imagebmp, HashMap<String, Object> coordinates, Bitmap scannedResult) {
            // Kept so finishScanningBarcodeCamera, pauseScanningBarcodeCamera and
            // resumeScanningBarcodeCamera can act on the running barcode activity; the capture
            // itself goes on to the cropping wrapper as a barcode timeout, with the scanned bitmap
            // as the PDF417 image.
            NorrilinAndroidMobileSDKController.this.barcodeCamera = barcodeCamera;
            if (internalCardCroppingListener != null) {
                internalCardCroppingListener.onBarcodeTimeOut(imagebmp, coordinates, scannedResult);
            }
        }
    };

    /**
     * Wrapper the capture activities receive through getCardCroppingListener. Each callback
     * forwards to the app's cardCroppingListener and does nothing while none is set, so the app
     * can set or replace its listener at any time, even after a capture has started.
     */
    private CardCroppingListener internalCardCroppingListener = new CardCroppingListener() {
        @Override
        public void onCardCroppingStart(final Activity mActivity) {
            if (cardCroppingListener != null) {
                cardCroppingListener.onCardCroppingStart(mActivity);
            }
        }

        @Override
        public void onOriginalCapture(final Bitmap imagebmp) {
            if (cardCroppingListener != null) {
                cardCroppingListener.onOriginalCapture(imagebmp);
            }
        }

        @Override
        public void onPDF417Finish(final String pdf417Data) {
            if (cardCroppingListener != null) {
                // pdf417Data is stored only when an app listener is set; parseResponseError reads
                // it later to decide whether the state result codes of a driver's licence response
                // are checked.
                NorrilinAndroidMobileSDKController.this.pdf417Data = pdf417Data;
                cardCroppingListener.onPDF417Finish(pdf417Data);
            }
        }

        @Override
        public void onCardCroppingFinish(final Bitmap imagebmp, final int cardType, final HashMap<String, Object> attributes) {
            if (cardCroppingListener != null) {
                cardCroppingListener.onCardCroppingFinish(imagebmp, cardType, attributes);
            }
        }

        @Override
        public void onBarcodeTimeOut(final Bitmap imagebmp, final HashMap<String, Object> attributes, final Bitmap pdf417Image) {
            if (cardCroppingListener != null) {
                cardCroppingListener.onBarcodeTimeOut(imagebmp, attributes, pdf417Image);
            }
        }

        @Override
        public void onCardCroppingFinish(final Bitmap imagebmp, final boolean mirrored, final int cardType, final HashMap<String, Object> attributes) {
            if (cardCroppingListener != null) {
                cardCroppingListener.onCardCroppingFinish(imagebmp, mirrored, cardType, attributes);
            }

        }

        @Override
        public void onCancelCapture(final Bitmap imagebmp, final HashMap<String, Object> attributes, final Bitmap reference) {
            if (cardCroppingListener != null) {
                cardCroppingListener.onCancelCapture(imagebmp, attributes, reference);
            }
        }

        @Override
        public void onCardImageCaptured() {
            if (cardCroppingListener != null) {
                // Posted to the controller's activity so the app callback runs on the main thread
                // whichever thread the capture code calls from; the other callbacks are forwarded
                // on the calling thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardCroppingListener.onCardImageCaptured();
                    }
                });

            }
        }
    };

    /**
     * Sent as size extras with the manual and facial camera intents, so they must be set before
     * the launch.
     */
    private int width = 0;
    private int height = 0;
    private int cropWidthDefault = -1;
    private int cropHeightDefault = -1;


    // Initial and final message settings
    private InitialDescriptor initialDescriptor = null;
    private FinalDescriptor finalDescriptor = null;
    /**
     * Filled by the text overloads of the descriptor setters; the getters return these same map
     * objects, so a caller holding one sees later updates.
     */
    private Map<String, Object> initialMessageMap = new HashMap<String, Object>();
    private Map<String, Object> finalMessageMap = new HashMap<String, Object>();


    /**
     * These capture options are read when a camera is launched and copied into intent extras, so a
     * change applies to the next launch, not to a camera already open.
     */
    private boolean captureOriginalImage = false;
    private boolean cropBarcode = false;
    private boolean cropBarcodeOnCancel = false;

    private boolean showStatusBar = false;
    private boolean showActionBar = false;

    private boolean showWatermark = true;
    private boolean showInitialMessage = false;
    private boolean stopCaptureOnInitialMessage = false;

    private String watermarkText = "Powered By Example";
    private String instructionText = "Blink";
    private String subInstructionText = "Analyzing";

    /**
     * Both paints stay null until setInstructionText or setSubInstructionText runs, and their
     * getters return null until then.
     */
    private Paint instructionPaint = null;
    private Paint subInstructionPaint = null;

    private int watermarkMarginLeft = 0;
    private int watermarkMarginRight = 30;
    private int watermarkMarginTop = 0;
    private int watermarkMarginBottom = 0;

    private int instructionMarginLeft = 100;
    private int instructionMarginTop = 0;

    private int subInstructionMarginLeft = 100;
    private int subInstructionMarginTop = 50;


    /**
     * Flashlight settings and drawables are copied into the intent or into Utils statics at each
     * launch.
     */
    private boolean flashlightOn = false;
    private int flashlightMarginLeft = 0;
    private int flashlightMarginRight = 30;
    private int flashlightMarginTop = 0;
    private int flashlightMarginBottom = 0;
    private Drawable flashlightOnDrawable;
    private Drawable flashlightOffDrawable;
    private Drawable pdf417BarcodeImage;

    /**
     * Both values are sent as licensing extras with every barcode camera intent.
     */
    private final String extrasLicensee =  "card-reader";
    private final String extrasLicenseKey = "YOUR_MICROBLINK_LICENSE_KEY";
    /**
     * Set by getInstanceAndShowCameraInterface and cleared by whichever validation result handler
     * runs next, which then opens the camera with the stored fields.
     */
    private boolean pendingCameraLaunch = false;


    /**
     * Creates the singleton on first use and always swaps in the new activity, so the controller
     * uses the latest caller for later requests and UI work.
     */
    public static synchronized NorrilinAndroidMobileSDKController getInstance(Activity context, String connectUsername, String connectPassword, String key, String cloudUrl) {
        if (instance == null) {
            instance = new NorrilinAndroidMobileSDKController();
        }
        instance.setContext(context);

        // New credentials start a subscription check only when username and password are both
        // non-blank and both differ, trimmed and ignoring case, from the stored pair, and cloudUrl
        // is non-blank; for example the same username with a new password takes the else branch.
        if (connectUsername != null && connectUsername.trim().equalsIgnoreCase("") == false && connectUsername.trim().equalsIgnoreCase(instance.connectUsername) == false
                && connectPassword != null && connectPassword.trim().equalsIgnoreCase("") == false && connectPassword.trim().equalsIgnoreCase(instance.connectPassword) == false
                && cloudUrl != null && cloudUrl.trim().equalsIgnoreCase("") == false) {

            instance.connectPassword = connectPassword;
            instance.connectUsername = connectUsername;
            // The key becomes connectId, which picks the subscription used from the response; a
            // blank key lets the handler take the first subscription and store its Id.
            instance.connectId = key;
            instance.cloudUrl = cloudUrl;
            instance.assureIDCredentialsFailed = true;
            instance.validateConnectSubscription(connectUsername, connectPassword, key);

        } else if (instance.webServiceListener != null) {
            // No request is sent in this branch; a listener that is already set receives a copy of
            // the details from the last validation.
            instance.webServiceListener.validateLicenseKeyCompleted(LicenseDetails.Factory.copy(instance.licenseDetails));
        }
        return instance;
    }

    /**
     * Licence-key form: the key is revalidated only when it is non-blank and differs, ignoring
     * case, from the stored key; passing "abc" after "ABC" reuses the earlier result and only
     * notifies the listener.
     */
    public static synchronized NorrilinAndroidMobileSDKController getInstance(Activity context, String licensekey) {
        if (instance == null) {
            instance = new NorrilinAndroidMobileSDKController();
        }
        instance.setContext(context);

        if (licensekey != null && licensekey.trim().equalsIgnoreCase("") == false && licensekey.trim().equalsIgnoreCase(instance.licenseKey) == false) {
            instance.licenseKey = licensekey;
            instance.callValidateLicenseKeyService(licensekey);
        } else if (instance.webServiceListener != null) {
            instance.webServiceListener.validateLicenseKeyCompleted(LicenseDetails.Factory.copy(instance.licenseDetails));
        }
        return instance;
    }

    /**
     * Same as the two-argument form but replaces cloudUrl first, even with null or blank;
     * callValidateLicenseKeyService then falls back to the default host for an empty value.
     */
    public static synchronized NorrilinAndroidMobileSDKController getInstance(Activity context, String cloudUrl, String licensekey) {
        if (instance == null) {
            instance = new NorrilinAndroidMobileSDKController();
        }
        instance.setContext(context);
        instance.cloudUrl = cloudUrl;

        if (licensekey != null && licensekey.trim().equalsIgnoreCase("") == false && licensekey.trim().equalsIgnoreCase(instance.licenseKey) == false) {
            instance.licenseKey = licensekey;
            instance.callValidateLicenseKeyService(licensekey);
        } else if (instance.webServiceListener != null) {
            instance.webServiceListener.validateLicenseKeyCompleted(LicenseDetails.Factory.copy(instance.licenseDetails));
        }
        return instance;
    }

    /**
     * Returns the controller instance; the camera interface is shown once the license key validation completes.
     * @param context the calling activity
     * @param licensekey the license key to validate
     * @param cameraActivity the activity used to launch the camera
     * @param cardType the type of card to capture
     * @param region the region of the card
     * @param backSide passed on as the back side flag of the capture
     * @return the controller instance
     */
    public static synchronized NorrilinAndroidMobileSDKController getInstanceAndShowCameraInterface(Activity context, String licensekey, Activity cameraActivity, int cardType, int region, boolean backSide) {

        // Unlike the other forms, an unchanged key sends no request and notifies no listener, so
        // the pending launch waits for whichever validation result arrives next.
        if (instance == null) {
            instance = new NorrilinAndroidMobileSDKController();
        }
        instance.setContext(context);

        if (licensekey != null && licensekey.trim().equalsIgnoreCase("") == false && licensekey.trim().equalsIgnoreCase(instance.licenseKey) == false) {
            instance.licenseKey = licensekey;
            instance.callValidateLicenseKeyService(licensekey);
        }
        instance.region = region;
        instance.cardType = cardType;
        instance.cameraActivity = cameraActivity;
        instance.isBackSide =  backSide;
        // The camera is opened by the validation result handler after licenseDetails is filled,
        // because each camera method runs checkLicenseAndAccount before launching.
        instance.pendingCameraLaunch = true;

        return instance;
    }

    /**
     * Only registers the activity; no validation starts, so the licence state is whatever earlier
     * calls produced.
     */
    public static synchronized NorrilinAndroidMobileSDKController getInstance(Activity context) {
        if (instance == null) {
            instance = new NorrilinAndroidMobileSDKController();
        }
        instance.setContext(context);
        return instance;
    }

    protected synchronized void setContext(Activity context) {
        this.context = context;
    }

    /**
     * Returns null before any getInstance call with an activity and after cleanup.
     */
    public static synchronized NorrilinAndroidMobileSDKController getInstance() {
        return instance;
    }

    /**
     * Set the descriptors to indicate Initial message in View.
     *
     * Ex. NorrilinAndroidMobileSDKController.getInstance().setInitialMessageDescriptor("Wait", 255, 255, 255, 255);
     */
    public void setInitialMessageDescriptor(String text, int r, int g, int b, int a) {
        // Text and colour components share one map under fixed keys, so a second call overwrites
        // the first; the components are stored without a range check.
        initialMessageMap.put("initialMessage", text);
        initialMessageMap.put("backgroundColorRed", r);
        initialMessageMap.put("backgroundColorGreen", g);
        initialMessageMap.put("backgroundColorBlue", b);
        initialMessageMap.put("backgroundColorAlpha", a);
    }

    /**
     * Set the descriptors to indicate Initial message in View.
     *
     * Ex. NorrilinAndroidMobileSDKController.getInstance().setInitialMessageDescriptor(R.drawable.your_image_here);
     */
    public void setInitialMessageDescriptor(Integer barcodeFoundDescriptor) {
        // Each call replaces the descriptor with a new one holding just the resource id; the text
        // map from the other overload is left untouched.
        initialDescriptor = new InitialDescriptor();
        initialDescriptor.setResourceId(barcodeFoundDescriptor);
    }


    /**
     * Set the descriptors to indicate Final message in View.
     *
     * Ex. NorrilinAndroidMobileSDKController.getInstance().setFinalMessageDescriptor("Wait", 255, 255, 255, 255);
     */
    public void setFinalMessageDescriptor(String text, int r, int g, int b, int a) {
        // Uses the same colour keys as the initial map with its own text key; a later call
        // overwrites earlier values.
        finalMessageMap.put("finalMessage", text);
        finalMessageMap.put("backgroundColorRed", r);
        finalMessageMap.put("backgroundColorGreen", g);
        finalMessageMap.put("backgroundColorBlue", b);
        finalMessageMap.put("backgroundColorAlpha", a);
    }

    /**
     * Set the descriptors to indicate Final message in View.
     *
     * Ex. NorrilinAndroidMobileSDKController.getInstance().setFinalMessageDescriptor(R.drawable.your_image_here);
     */
    public void setFinalMessageDescriptor(Integer barcodeFoundDescriptor) {
        finalDescriptor = new FinalDescriptor();
        finalDescriptor.setResourceId(barcodeFoundDescriptor);
    }

    /**
     * Returns the live map itself, not a copy, typed as a raw Map.
     */
    public Map getInitialMessage() {
        return initialMessageMap;
    }

    public Map getFinalMessage() {
        return finalMessageMap;
    }

    public InitialDescriptor getInitialDescriptor() {
        return initialDescriptor;
    }

    public FinalDescriptor getFinalDescriptor() {
        return finalDescriptor;
    }

    public void setNorrilinErrorListener(NorrilinErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setNorrilinTagReadingListener(NorrilinTagReadingListener tagReadingListener) {
        this.tagReadingListener = tagReadingListener;
    }

    /**
     * Call the method in your activity or fragment to start listening for NFC
     * (near field communication) signals so that data may be read off of any
     * NFC tag the device taps onto.
     */
    public void listenNFC(Activity activity, NfcAdapter nfcAdapter) {
        // Adapter and activity are stored even when the adapter is null or switched off, so
        // readNFCTag still has an activity; dispatch is enabled only for an enabled adapter.
        this.nfcAdapter = nfcAdapter;
        this.nfcActivity = activity;
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            // Create a PendingIntent object so the Android system can
            // populate it with the details of the tag when it is scanned.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity,
                    0, activity.getIntent()
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED), PendingIntent.FLAG_MUTABLE);

            // Declare intent filters to handle the intents that the Android
            // system will use to notify us about the tag.
            IntentFilter[] intentFiltersArray = new IntentFilter[]{
                    new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
            };

            // Limits dispatch to tags exposing IsoDep; readNFCTag searches the tag's tech list for
            // the same class name.
            String[][] techList = new String[][]{{IsoDep.class.getName()}};

            // FLAG_MUTABLE lets the system add the tag details to the intent; foreground dispatch
            // must be enabled from the main thread while the activity is in the foreground.
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent,
                    intentFiltersArray, techList);
        }
    }

    /**
     * This method validates the license key against the web service. The result is
     * reported to the WebServiceListener.
     *
     * @param licenseKey the license key to validate
     */
    public synchronized void callValidateLicenseKeyService(final String licenseKey) {
        // A running validation only produces a log line; the new request is still sent and the
        // state set to RUNNING again.
        if (TaskState.RUNNING.equals(AppContext.getInstance().getFrontState())) {
            Utils.logMessage("Alert", "You already have a validation call in progress.");
        }

        AppContext.getInstance().setFrontState(TaskState.RUNNING);

        this.licenseKey = licenseKey;

        // TextUtils.isEmpty treats null and "" alike, so either falls back to the bare default
        // host.
        if (TextUtils.isEmpty(cloudUrl)) {
            cloudUrl = defaultHost;
        }

        HttpValidateLicenseRequestTask validateLicenseTask = new HttpValidateLicenseRequestTask(context);
        validateLicenseTask.setHost(cloudUrl);
        validateLicenseTask.setLicenseKey(this.licenseKey);
        // The response goes to onLicenseValidationResult, which fills licenseDetails, may replay a
        // pending camera launch and notifies the listeners.
        validateLicenseTask.setListener(new NetworkListener() {
            @Override
            public void onResult(String result, int responseCode) {
                onLicenseValidationResult(result, responseCode);
            }
        });
        // Runs on the shared thread pool rather than the default serial executor, so the request
        // does not queue behind other AsyncTasks.
        validateLicenseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Connect counterpart of callValidateLicenseKeyService; it uses the same FrontState, so a
     * licence validation and a subscription check count as the same running call.
     */
    private synchronized void validateConnectSubscription(final String connectUsername, final String connectPassword, final String key) {
        if (TaskState.RUNNING.equals(AppContext.getInstance().getFrontState())) {
            Utils.logMessage("Alert", "You already                        have a validation call in progress.");
        }

        AppContext.getInstance().setFrontState(TaskState.RUNNING);

        // Only null falls back to the service URL here; an empty cloudUrl is passed on unchanged.
        if (cloudUrl == null) {
            cloudUrl = defaultServiceUrl;
        }

        HttpValidateConnectSubscriptionRequestTask validateSubscriptionTask = new HttpValidateConnectSubscriptionRequestTask(context);
        validateSubscriptionTask.setBaseUrl(cloudUrl);
        validateSubscriptionTask.setUsername(connectUsername);
        validateSubscriptionTask.setPassword(connectPassword);
        validateSubscriptionTask.setKey(key);

        validateSubscriptionTask.setListener(new NetworkListener() {
            @Override
            public void onResult(String result, int responseCode) {
                onConnectSubscriptionResult(result, responseCode);
            }
        });
        validateSubscriptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Sends the captured images to the connect web service for processing. The result is
     * reported to the ConnectWebserviceListener.
     */
    public synchronized void callProcessImageConnectServices(Bitmap frontImage, Bitmap backImage, String pdf417String, Activity activity, ProcessImageRequestOptions options) {
        // Processing calls share DataState with deleteInstanceConnectServices; a call already
        // running is only logged.
        if (TaskState.RUNNING.equals(AppContext.getInstance().getDataState())) {
            Utils.logMessage("Alert", "You already have a processing call in progress.");
        }

        AppContext.getInstance().setDataState(TaskState.RUNNING);

        // Stored before the request so onProcessImageConnectResult can pick its branch when the
        // response returns.
        cardType = options.norrilinCardType;

        if (cloudUrl == null) {
            cloudUrl = defaultServiceUrl;
        }

        // Code 200 just marks that no error has been found yet; the checks below set code 2 with
        // their message.
        CodeMessageValue responseError = new CodeMessageValue("", 200);
        if (frontImage == null) {
            responseError.code = 2;
            responseError.message = "Failed to process card because a front image was not provided.";
            if (errorListener != null) {
                errorListener.didFailWithError(responseError.code, responseError.message);
            }
        }
        // A missing back image counts only for card type 0, and only when no PDF417 string was
        // given either; other types may send a front image alone.
        if (backImage == null && pdf417String == null && cardType == 0) {
            responseError.code = 2;
            responseError.message = "Failed to process card because a back image or PDF417 string was not provided.";
            if (errorListener != null) {
                errorListener.didFailWithError(responseError.code, responseError.message);
            }
        }

        // Credentials and connectId come from the singleton fields set by the connect getInstance,
        // not from parameters of this call.
        HttpProcessImageConnectRequestTask processImageTask = new HttpProcessImageConnectRequestTask(activity.getApplicationContext(),
                frontImage, backImage, pdf417String, cardType, instance.connectUsername, instance.connectPassword, instance.connectId);
        processImageTask.setBaseUrl(cloudUrl);
        processImageTask.setListener(new NetworkListener() {
            @Override
            public void onResult(String result, int responseCode) {
                onProcessImageConnectResult(result, responseCode);
            }
        });
        // The task's result comes back through onProcessImageConnectResult, which marks DataState
        // finished.
        processImageTask.process();
    }

    /**
     * Sends the captured images to the web service for processing. The result is
     * reported to the WebServiceListener.
     */
    public synchronized void callProcessImageServices(final Bitmap frontImage, final Bitmap backImage, final String pdf417String, final Activity activity, ProcessImageRequestOptions options) {
        // Builds a service URL from the card type and options, then starts the request on the
        // activity's main thread; onProcessImageResult parses the response using the cardType
        // stored here.
        int norrilinCardType = options.norrilinCardType;
        URI uri = null;
        // facial matching needs both images
        if (norrilinCardType == 3 && (frontImage == null || backImage == null)) {
            // This early exit reports a non-match straight to webServiceListener without touching
            // DataState or the network; the liveliness flag is copied from AppContext.
            FacialData facialData = new FacialData();
            facialData.facialMatch = false;
            facialData.faceLivelinessDetection = AppContext.getInstance().getFaceLivelinessDetection();
            facialData.facialMatchConfidenceRating = null;
            webServiceListener.processImageServiceCompleted(facialData);
            return;
        }

        if (TaskState.RUNNING.equals(AppContext.getInstance().getDataState())) {
            Utils.logMessage("Alert", "You already have a processing call in progress.");
        }

        AppContext.getInstance().setDataState(TaskState.RUNNING);

        // cardType, and region for type 0, go into fields because onProcessImageResult and
        // parseResponseError read them when the response arrives.
        cardType = options.norrilinCardType;

        if (cloudUrl == null) {
            cloudUrl = defaultHost;
        }

        CodeMessageValue responseError = new CodeMessageValue("", 200);
        if (frontImage == null) {
            responseError.code = 2;
            responseError.message = "Failed to process card because a front image was not provided.";
            if (errorListener != null) {
                errorListener.didFailWithError(responseError.code, responseError.message);
            }
        }

        String serviceUrl;
        boolean frontOnly;
        // Every path segment is positional, so option order must match each endpoint; the
        // front-only and duplex URLs place cropImage and getImageSource() in different orders.
        switch (cardType) {
            case 0:
                region = options.iRegion;
                // Example: a front image with no back image and no barcode text gives the
                // single-side ProcessDriversLicense URL with frontOnly true.
                if (frontImage != null && backImage == null && pdf417String == null) {
                    serviceUrl = "https://" + cloudUrl + "/CSSNService/CardProcessor/ProcessDriversLicense/" + options.iRegion + "/"
                            + options.autoDetectState + "/" + options.stateID + "/" + options.faceDetec + "/"
                            + options.signDetec + "/" + options.reformatImage + "/" + options.reformatImageColor + "/"
                            + options.DPI + "/" + options.cropImage + "/" + options.getImageSource() + "/true/"
                            + options.logTransaction + "/" + options.imageSettings;
                    frontOnly = true;
                } else {
                    // With both images, a barcode string of at most 2 characters, such as null, ""
                    // or "{}", counts as no barcode and selects ProcessDLDuplex; a longer string,
                    // or a missing image, selects ProcessDLDuplexBS, which has no crop or "true"
                    // segments.
                    serviceUrl = frontImage != null && backImage != null && (pdf417String == null || pdf417String.length() <= 2)
                            ? "https://" + cloudUrl + "/CSSNService/CardProcessor/ProcessDLDuplex/" + options.iRegion + "/"
                            + options.autoDetectState + "/" + options.stateID + "/" + options.faceDetec + "/"
                            + options.signDetec + "/" + options.reformatImage + "/" + options.reformatImageColor + "/"
                            + options.DPI + "/" + options.getImageSource() + "/" + options.cropImage + "/true/"
                            + options.logTransaction
                            : "https://" + cloudUrl + "/CSSNService/CardProcessor/ProcessDLDuplexBS/" + options.iRegion + "/"
                            + options.autoDetectState + "/" + options.stateID + "/" + options.faceDetec + "/"
                            + options.signDetec + "/" + options.reformatImage + "/" + options.reformatImageColor + "/"
                            + options.DPI + "/" + options.getImageSource() + "/" + options.logTransaction;
                    frontOnly = false;
                }
                break;
            case 1:
                serviceUrl = "https://" + cloudUrl + "/CSSNService/CardProcessor/ProcessMedInsuranceCard/" + options.reformatImage
                        + "/" + options.reformatImageColor + "/" + options.DPI + "/" + options.cropImage + "/"
                        + options.logTransaction + "/" + options.getImageSource();
                frontOnly = false;
                break;
            case 2:
                serviceUrl = "https://" + cloudUrl + "/CSSNService/CardProcessor/ProcessPassport/" + options.faceDetec + "/"
                        + options.signDetec + "/" + options.reformatImage + "/" + options.reformatImageColor + "/"
                        + options.DPI + "/" + options.cropImage + "/" + options.getImageSource() + "/true/"
                        + options.logTransaction;
                frontOnly = false;
                break;
            case 3:
                serviceUrl = "https://" + cloudUrl + "/CSSNService/CardProcessor/FacialMatch/" + options.logTransaction;
                frontOnly = false;
                break;
            default:
                // Card types outside 0 to 3 are rejected with an unchecked exception thrown to the
                // caller.
                throw new IllegalArgumentException("The options.NorrilinCardType can not be processed. This method is wrong implemented or you passed wrong values.");
        }

        try {
            // toASCIIString below percent-encodes any non-ASCII characters that option values put
            // into the path.
            uri = new URI(serviceUrl);
        } catch (URISyntaxException e) {
            Utils.logMessage(logTag, "Error while parsing url in for the webservice");
        }
        final String requestUrl = uri.toASCIIString();
        final boolean isFrontOnly = frontOnly;
        // AsyncTask.execute must be called on the main thread, hence the post. The task is built
        // inside the runnable, so cardType, region and licenseKey are read from the fields when it
        // runs, not when this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpProcessImageRequestTask processImageTask = new HttpProcessImageRequestTask(activity.getApplicationContext(),
                        frontImage, backImage, isFrontOnly, cardType, region, licenseKey, pdf417String);
                processImageTask.setListener(new NetworkListener() {
                    @Override
                    public void onResult(String result, int responseCode) {
                        onProcessImageResult(result, responseCode);
                    }
                });
                processImageTask.execute(requestUrl);
            }
        });
    }

    /**
     * Null-safe: false until a validation has filled licenseDetails.
     */
    public boolean isAssureIDAllowed() {
        return (licenseDetails != null && licenseDetails.isAssureIDAllowed());
    }

    public synchronized boolean isSDKValidated() {
        return this.sdkValidated;
    }

    /**
     * True once the connect getInstance has stored credentials; no method of this class sets it
     * back to false.
     */
    public synchronized boolean isAssureIDWS() {
        return instance.assureIDCredentialsFailed;
    }

    /**
     * Accepts any code that parses as a number of 0 or more, such as "0" or "2.5"; "-1", text such
     * as "abc" (NumberFormatException) and missing details give false.
     */
    private boolean hasValidResponseCode() {
        boolean result = false;
        try{
            if (licenseDetails != null && Float.parseFloat(licenseDetails.getResponseCodeAuthorization()) >= 0) {
                result = true;
            }
        }catch(NumberFormatException e){
            // a non-numeric code counts as invalid
        }
        return result;
    }

    /**
     * Every code except 0, 3, 4 and 5 counts as success; for example 200 passes and 0 fails.
     */
    private boolean isSuccessCode(int responseCode){
        switch(responseCode) {
            case 0:
            case 3:
            case 4:
            case 5:
                return false;
            default:
                return true;
        }
    }

    /**
     * Both helpers treat missing licence details as inactive, so checks made before any validation
     * fail.
     */
    private boolean isAccountActive() {
        return (licenseDetails != null && licenseDetails.accountStatus());
    }

    private boolean isLicenseActivated() {
        return (licenseDetails != null && licenseDetails.isLicenseKeyActivated());
    }

    public boolean canCaptureOriginalImage() {
        return captureOriginalImage;
    }

    protected Activity getContext() {
        return context;
    }

    /**
     * Hands out the forwarding wrapper, never the app's own listener, so capture activities can
     * call it whether or not the app has set one.
     */
    public CardCroppingListener getCardCroppingListener() {
        return internalCardCroppingListener;
    }

    public NorrilinErrorListener getNorrilinErrorListener() {
        return errorListener;
    }

    public NorrilinTagReadingListener getNorrilinTagReadingListener() {
        return tagReadingListener;
    }

    /**
     * Read through the singleton, matching setFacialListener, which writes through it too.
     */
    public FacialRecognitionListener getFacialListener() {
        return instance.facialListener;
    }

    public PDF417Listener getPDF417Listener() {
        return pdf417Listener;
    }

    /**
     * Returns the barcode activity as a Context; null until onPdf417Captured runs and again after
     * finishScanningBarcodeCamera.
     */
    public Context getBarcodeCameraContext() {
        return barcodeCamera;
    }

    public void finishScanningBarcodeCamera() {
        // Needs a barcode camera received through onPdf417Captured; the field is cleared
        // afterwards, so pause and resume need a new capture before use.
        barcodeCamera.finish();
        barcodeCamera = null;
    }

    public void pauseScanningBarcodeCamera() {
        barcodeCamera.pauseScanning();
    }

    public void resumeScanningBarcodeCamera() {
        barcodeCamera.resumeScanning();
    }

    public void setLicensekey(String licenseKey) {
        // Same revalidation rule as getInstance: non-blank and different, ignoring case, from the
        // singleton's stored key.
        if (licenseKey != null && licenseKey.trim().equalsIgnoreCase("") == false && licenseKey.trim().equalsIgnoreCase(instance.licenseKey) == false) {
            this.licenseKey = licenseKey;
            callValidateLicenseKeyService(licenseKey);
        }
    }

    /**
     * Handles the licence validation response: a non-empty body with a success code is parsed
     * field by field into licenseDetails, a pending camera launch is replayed, and the listener
     * gets a copy only if checkLicenseAndAccount passes; other outcomes go to the error listener.
     */
    private void onLicenseValidationResult(String result, int responseCode) {

        Utils.logMessage(logTag, "public void validateLicenseKeyCompleted(String result, int code)");
        Utils.logMessage(logTag, "result=" + result);

        // Marked finished before parsing, so the state is not left RUNNING when parsing throws.
        AppContext.getInstance().setFrontState(TaskState.FINISHED);

        try {
            CodeMessageValue responseError = new CodeMessageValue("", responseCode);

            if (result != null && result.length() != 0) {
                // A body that arrives with a failing code is passed to the error listener
                // unchanged as the message.
                if (isSuccessCode(responseCode)) {
                    // Set before parsing, so it stays true even when a later field is missing and
                    // the catch clears licenseDetails.
                    sdkValidated = true;
                    JSONObject jsonObject = new JSONObject(result);

                    // An existing object is updated in place, so a field this response leaves out
                    // keeps its earlier value.
                    if (licenseDetails == null) {
                        licenseDetails = new LicenseDetails();
                    }
                    // Each getBoolean and getString throws JSONException when its key is missing,
                    // which lands in the catch below.
                    licenseDetails.setAccountStatus(jsonObject.getBoolean("AccountStatus"));

                    licenseDetails.setAddressVerification(jsonObject.getBoolean("AddressVerification"));
                    licenseDetails.setBarcodeAllowed(jsonObject.getBoolean("BarcodeAllowed"));
                    licenseDetails.setBarcodeProcesses(jsonObject.getString("BarcodeProcesses"));
                    licenseDetails.setCompanyName(jsonObject.getString("CompanyName"));
                    licenseDetails.setCustomerName(jsonObject.getString("CustomerName"));
                    licenseDetails.setDriversLicenseAllowed(jsonObject.getBoolean("DriversLicenseAllowed"));
                    licenseDetails.setDriversLicenseProcesses(jsonObject.getString("DriversLicenseProcesses"));
                    licenseDetails.setEmail(jsonObject.getString("Email"));
                    licenseDetails.setInsuranceAllowed(jsonObject.getBoolean("InsuranceAllowed"));
                    licenseDetails.setInsuranceProcesses(jsonObject.getString("InsuranceProcesses"));
                    licenseDetails.setLicenseKeyActivated(jsonObject.getBoolean("IsLicenseKeyActivated"));
                    licenseDetails.setPassportAllowed(jsonObject.getBoolean("PassportAllowed"));
                    licenseDetails.setPassportProcesses(jsonObject.getString("PassportAllowed"));
                    licenseDetails.setResponseCodeAuthorization(jsonObject.getString("ResponseCodeAuthorization"));
                    licenseDetails.setResponseMessageAuthorization(jsonObject.getString("ResponseMessageAuthorization"));
                    licenseDetails.setSoftwareProvider(jsonObject.getString("SoftwareProvider"));
                    licenseDetails.setWebResponseCode(jsonObject.getString("WebResponseCode"));
                    licenseDetails.setWebResponseDescription(jsonObject.getString("WebResponseDescription"));
                    licenseDetails.setFacialAllowed(jsonObject.getBoolean("FacialAllowed"));
                    // Only a true value is written, so an object reused from an earlier validation
                    // keeps its earlier AssureIDAllowed flag when the server sends false.
                    if(jsonObject.getBoolean("AssureIDAllowed")){
                        licenseDetails.setAssureIDAllowed(jsonObject.getBoolean("AssureIDAllowed"));
                    }

                    // Replayed only after every field is parsed, since the camera methods check
                    // licenseDetails themselves and report their own errors.
                    if(pendingCameraLaunch){
                        pendingCameraLaunch = false;
                        showCameraInterface(cameraActivity, cardType, region, isBackSide);
                    }

                    // checkLicenseAndAccount reports its own failures; the web service listener is
                    // not called in that case.
                    if(checkLicenseAndAccount()){
                        if (webServiceListener != null) {
                            webServiceListener.validateLicenseKeyCompleted(LicenseDetails.Factory.copy(licenseDetails));
                        }
                    }
                    if(locationAuthEnabled || licenseDetails.isAssureIDAllowed() == false){
                        pendingLocationAuth = false;
                        locationManager = null;
                        geocoder = null;
                        deviceAddress = null;
                    }

                } else {
                    responseError.message = result;
                    responseError.code = responseCode;
                    if (errorListener != null) {
                        errorListener.didFailWithError(responseError.code, responseError.message);
                    }
                }
            } else {
                // An empty or null body is reported as code 4, whatever the HTTP code was.
                responseError.message = "NorrilinErrorUnknown";
                responseError.code = 4;
                if (errorListener != null) {
                    errorListener.didFailWithError(responseError.code, responseError.message);
                }
            }
        } catch (JSONException ex) {
            // The partly filled details are dropped so later checks fail; the
            // IllegalStateException then propagates to whatever invoked the task listener.
            licenseDetails = null;
            if (errorListener != null) {
                errorListener.didFailWithError(4, ex.getMessage());
            }
            throw new IllegalStateException("Error parsing the response from web server.", ex);
        }
    }

    /**
     * Handles the subscription response: licenseDetails is cleared first, so a failed or unmatched
     * response leaves no licence. The body is a JSON array; the entry whose Id matches connectId,
     * ignoring case, is used, or the first when connectId is blank. Example: Ids "A1" and "B2"
     * with connectId "b2" select the second; with connectId "" the first is used and connectId
     * becomes "A1".
     */
    private void onConnectSubscriptionResult(String result, int responseCode) {

        Utils.logMessage(logTag, "public void validateConnectSubscriptionCompleted(String result, int code)");
        Utils.logMessage(logTag, "result=" + result);

        AppContext.getInstance().setFrontState(TaskState.FINISHED);

        try {
            JSONObject firstJson = null;
            JSONObject activeJson = null;
            String firstKey = null;
            String key = null;
            licenseDetails = null;

            CodeMessageValue responseError = new CodeMessageValue("", responseCode);

            if (result != null && result.length() != 0) {
                // A body starting with "<" is markup, not JSON, and is reported as code 4 before
                // any parsing.
                if (result.trim().startsWith("<")) { //server side error
                    responseError.message = "NorrilinErrorUnknown";
                    responseError.code = 4;
                    if (errorListener != null) {
                        errorListener.didFailWithError(responseError.code, responseError.message);
                    }
                } else if (isSuccessCode(responseCode)) {
                    // Parsed as an array; a top-level JSON object throws JSONException and ends in
                    // the catch.
                    JSONArray jsonObject = new JSONArray(result);

                    if (jsonObject.length() > 0) {

                        for (int i = 0; i < jsonObject.length(); i++) {

                            key = jsonObject.getJSONObject(i).getString("Id");

                            if (i == 0) {
                                firstJson = jsonObject.getJSONObject(i);
                                firstKey = key;
                            }

                            // The loop stops at the first match, so later entries are not read.
                            if (key != null && instance.connectId != null) {
                                if( key.equalsIgnoreCase(instance.connectId)){
                                    activeJson = jsonObject.getJSONObject(i);
                                    break;
                                }
                            }
                        }

                        // without a configured id the first subscription is used
                        if (instance.connectId == null || (instance.connectId != null && instance.connectId.trim().equals(""))) {
                            instance.connectId = firstKey;
                            activeJson = firstJson;
                        }

                        // activeJson stays null when connectId is set but no Id matches;
                        // licenseDetails then stays null and the code 1 error below is reported.
                        if (activeJson != null) {
                            sdkValidated = true;

                            if (licenseDetails == null) {
                                licenseDetails = new LicenseDetails();
                            }
                            // Connect subscriptions get fixed permissions: barcode, licence and
                            // passport on, insurance and facial off, and response code "0" so
                            // hasValidResponseCode passes; only IsActive comes from the server.
                            licenseDetails.setAccountStatus((activeJson.getBoolean("IsActive")));
                            licenseDetails.setBarcodeAllowed(true);
                            licenseDetails.setDriversLicenseAllowed(true);
                            licenseDetails.setInsuranceAllowed(false);
                            licenseDetails.setLicenseKeyActivated(activeJson.getBoolean("IsActive"));
                            licenseDetails.setPassportAllowed(true);
                            licenseDetails.setResponseCodeAuthorization("0");
                            licenseDetails.setFacialAllowed(false);
                            licenseDetails.setAssureIDAllowed(true);
                        }
                    }

                    // Unlike the licence path, the pending launch is replayed even when no
                    // subscription matched; the camera method's own licence check then reports the
                    // failure.
                    if(pendingCameraLaunch){
                        pendingCameraLaunch = false;
                        showCameraInterface(cameraActivity, cardType, region, isBackSide);
                    }

                    // Only account status is checked here, not the full checkLicenseAndAccount
                    // sequence.
                    if (licenseDetails != null && licenseDetails.accountStatus()) {
                        if (webServiceListener != null) {
                            webServiceListener.validateLicenseKeyCompleted(LicenseDetails.Factory.copy(licenseDetails));
                        }
                    } else {
                        responseError.code = 1;
                        responseError.message = "Unable to authentication subscription";
                        if (errorListener != null) {
                            errorListener.didFailWithError(responseError.code, responseError.message);
                        }
                    }
                    if(locationAuthEnabled || (licenseDetails != null && licenseDetails.isAssureIDAllowed()) == false){
                        pendingLocationAuth = false;
                        locationManager = null;
                        geocoder = null;
                        deviceAddress = null;
                    }


                } else {
                    responseError.message = result;
                    responseError.code = responseCode;
                    if (errorListener != null) {
                        errorListener.didFailWithError(responseError.code, responseError.message);
                    }
                }
            } else {
                responseError.message = "NorrilinErrorUnknown";
                responseError.code = 4;
                if (errorListener != null) {
                    errorListener.didFailWithError(responseError.code, responseError.message);
                }
            }
        } catch (JSONException ex) {
            licenseDetails = null;
            if (errorListener != null) {
                errorListener.didFailWithError(4, ex.getMessage());
            }
            throw new IllegalStateException("Error parsing the response from web server.", ex);
        }
    }

    /**
     * Checks in a fixed order and reports only the first failure: a usable response code, then
     * activation, then account status. Example: code "-1" gives error 9, worded "SDK is not
     * initialized" if no response was ever accepted, and with the credentials message once connect
     * credentials were set; an activated licence on a disabled account gives error 10.
     */
    private boolean checkLicenseAndAccount() {
        CodeMessageValue responseError = new CodeMessageValue("", 4);

        if (hasValidResponseCode() == false) {
            responseError.code = 9;
            responseError.message = "Invalid License Key";

            if (instance.isSDKValidated() == false) {
                responseError.message = "SDK is not initialized";
            }

            if(assureIDCredentialsFailed){
                responseError.message = "Unable to validate AssureID credentials";
            }

            Utils.logMessage(logTag, responseError.message);

            if (errorListener != null) {
                errorListener.didFailWithError(responseError.code, responseError.message);
            }
            return false;
        }else if (isLicenseActivated() == false) {
            responseError.code = 9;
            responseError.message = "Invalid License Key";

            Utils.logMessage(logTag, responseError.message);

            if (errorListener != null) {
                errorListener.didFailWithError(responseError.code, responseError.message);
            }
            return false;
        } else if (isAccountActive() == false) {
            responseError.code = 10;
            responseError.message = "Account disabled.";

            Utils.logMessage(logTag, responseError.message);

            if (errorListener != null) {
                errorListener.didFailWithError(responseError.code, responseError.message);
            }
            return false;
        }else{
            return true;
        }
    }

    /**
     * Only reports an offline network; callers go on to the licence check and launch either way. A
     * null activity skips the check.
     */
    private void checkNetworkConnection() {
        Activity activity = context;
        if (activity != null && !Utils.isNetworkAvailable(activity)) {
            Utils.logMessage(logTag, "Internet connection appears to be offline. Please check your network settings.");
            if (errorListener != null) {
                errorListener.didFailWithError(0, "Internet connection appears to be offline. Please check your network settings.");
            }
        }
    }

    /**
     * Returns false for one device model, matched exactly on Build.MODEL; otherwise
     * hasCamera2Device decides.
     */
    private Boolean shouldUseCamera2(Activity context) {
        boolean returnValue = false;

        if (Build.MODEL.equals("Nexus 9")) {
            return false;
        }

        if (!returnValue) {
            if(hasCamera2Device(context)){
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * True when any back-facing camera reports FULL hardware level or a maximum sync latency of 0,
     * which means per-frame control; the loop stops at the first such camera. Any exception, such
     * as a camera access failure, makes the result false.
     */
    private boolean hasCamera2Device(Activity context){
        boolean returnValue = false;

        CameraManager camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String[] cameraIdList = null;
        try {
            cameraIdList = camManager.getCameraIdList();
            for (String anId : cameraIdList) {
                CameraCharacteristics characteristics = camManager.getCameraCharacteristics(anId);

                // get returns boxed Integers; comparing with == unboxes them, so a missing
                // characteristic throws NullPointerException, which the catch turns into false.
                boolean backFacing = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK;
                boolean deviceLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;
                boolean zeroLatency = characteristics.get(CameraCharacteristics.SYNC_MAX_LATENCY) == 0;

                if (backFacing && (deviceLevel || zeroLatency)) {
                    returnValue = true;
                    break;
                }
            }
        } catch (Exception e) {
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Marks DataState finished, then turns a processing response into a result object for the card
     * type stored by callProcessImageServices. Without a WebServiceListener nothing is reported at
     * all, not even errors. A body with a success code still passes through parseResponseError;
     * only a null return counts as success.
     */
    private void onProcessImageResult(String result, int responseCode) {
        AppContext.getInstance().setDataState(TaskState.FINISHED);

        try {
            if (webServiceListener != null) {
                CodeMessageValue responseError = new CodeMessageValue("", 200);

                if (result == null) {
                    responseError.code = 4;
                    responseError.message = "NorrilinErrorUnknown";
                    if (errorListener != null) {
                        errorListener.didFailWithError(responseError.code, responseError.message);
                    }
                } else if (isSuccessCode(responseCode)) {
                    responseError = parseResponseError(result);
                    if (responseError == null) {
                        switch (cardType) {
                            case 0:
                                // The region stored at request time goes to the parser, and each
                                // address-bearing card is tagged by applyLocationTests before
                                // delivery.
                                DriversLicenseCard driversLicenseCard = DriversLicenseCard.licenseCardWithJson(result, this.region);
                                driversLicenseCard = (DriversLicenseCard) applyLocationTests(driversLicenseCard, 0);
                                webServiceListener.processImageServiceCompleted(driversLicenseCard);
                                break;
                            case 1:
                                MedicalCard card = MedicalCard.NorrilinMedicalCardWithJson(result);
                                card = (MedicalCard) applyLocationTests(card, 1);
                                webServiceListener.processImageServiceCompleted(card);
                                break;
                            case 2:
                                PassportCard passportCard = PassportCard.NorrilinPassportCardWithJson(result);
                                passportCard = (PassportCard) applyLocationTests(passportCard, 2);
                                webServiceListener.processImageServiceCompleted(passportCard);
                                break;
                            case 3:
                                FacialData facialData = FacialData.NorrilinFacialDataWithJson(result);
                                webServiceListener.processImageServiceCompleted(facialData);
                                break;
                            default:
                                // Thrown inside the try, so an unknown cardType reaches the error
                                // listener as code 4 instead of the caller.
                                throw new IllegalStateException("This method is wrong implemented or the current cardType is not valid.");
                        }
                    } else {
                        if (errorListener != null) {
                            errorListener.didFailWithError(responseError.code, responseError.message);
                        }
                    }
                } else {
                    responseError.code = responseCode;
                    responseError.message = result;
                    if (errorListener != null) {
                        errorListener.didFailWithError(responseError.code, responseError.message);
                    }
                }
            }
        } catch (Exception excp) {
            // Any parsing or cast failure ends here and is reported as code 4 with the exception
            // message.
            Utils.logMessage(logTag, "Error: " + excp.getMessage());
            if (errorListener != null) {
                errorListener.didFailWithError(4, excp.getMessage());
            }
        }
    }

    // Compares the card's address fields with the device location: 1 = match, 0 = mismatch, 2 = not available
    private Card applyLocationTests(Card card, int cardType){
        // Comparisons are exact apart from case, so card zip "12345-6789" against device zip
        // "12345" gives 0. Device values are null unless location authentication is on, the
        // licence's AssureIDAllowed flag is set and an address has been geocoded; otherwise every
        // test gives 2.
        switch (cardType){
            case 0:
                DriversLicenseCard dlicCard = (DriversLicenseCard)card;
                if(dlicCard.getZip() != null && getDeviceZipCode() != null) {
                    if (dlicCard.getZip().equalsIgnoreCase(getDeviceZipCode())) {
                        card.idLocationZipcodeTestResult = 1;
                    } else {
                        card.idLocationZipcodeTestResult = 0;
                    }
                } else {
                    card.idLocationZipcodeTestResult = 2;
                }
                if(dlicCard.getCity() != null && getDeviceCity() != null) {
                    if (dlicCard.getCity().equalsIgnoreCase(getDeviceCity())) {
                        card.idLocationCityTestResult = 1;
                    } else {
                        card.idLocationCityTestResult = 0;
                    }
                }else {
                    card.idLocationCityTestResult = 2;
                }
                if(dlicCard.getState() != null && getDeviceState() != null) {
                    if (dlicCard.getState().equalsIgnoreCase(getDeviceState())) {
                        card.idLocationStateTestResult = 1;
                    } else {

                        card.idLocationStateTestResult = 0;
                    }
                }else {
                    card.idLocationStateTestResult = 2;
                }
                // Driver's licences compare with the device country name, while passports below
                // compare nationality with the country code.
                if(dlicCard.getIdCountry() != null && getDeviceCountryName() != null) {
                    if (dlicCard.getIdCountry().equalsIgnoreCase(getDeviceCountryName())) {
                        card.idLocationCountryTestResult = 1;
                    } else {
                        card.idLocationCountryTestResult = 0;
                    }
                }else {
                    card.idLocationCountryTestResult = 2;
                }
                break;
            case 2:
                PassportCard passportCard = (PassportCard)card;
                // Passports carry no city, state or zip here, so only the country test can give 1
                // or 0.
                card.idLocationCityTestResult = 2;
                card.idLocationStateTestResult = 2;
                card.idLocationZipcodeTestResult = 2;
                if(passportCard.getNationality() != null && getDeviceCountryCode() != null) {
                    if (passportCard.getNationality().equalsIgnoreCase(getDeviceCountryCode())) {
                        card.idLocationCountryTestResult = 1;
                    }else{
                        card.idLocationCountryTestResult = 0;
                    }
                }else {
                    card.idLocationCountryTestResult = 2;
                }
                break;
            case 1:
                MedicalCard medicalCard = (MedicalCard)card;
                if(medicalCard.getZip() != null && getDeviceZipCode() != null) {
                    if (medicalCard.getZip().equalsIgnoreCase(getDeviceZipCode())) {
                        card.idLocationZipcodeTestResult = 1;
                    } else {
                        card.idLocationZipcodeTestResult = 0;
                    }
                }else {
                    card.idLocationZipcodeTestResult = 2;
                }
                if(medicalCard.getCity() != null && getDeviceCity() != null) {
                    if (medicalCard.getCity().equalsIgnoreCase(getDeviceCity())) {
                        card.idLocationCityTestResult = 1;
                    } else {
                        card.idLocationCityTestResult = 0;
                    }
                }else {
                    card.idLocationCityTestResult = 2;
                }
                if(medicalCard.getState() != null && getDeviceState() != null) {
                    if (medicalCard.getState().equalsIgnoreCase(getDeviceState())) {
                        card.idLocationStateTestResult = 1;
                    } else {
                        card.idLocationStateTestResult = 0;
                    }
                }else {
                    card.idLocationStateTestResult = 2;
                }
                // Medical cards get no country comparison.
                card.idLocationCountryTestResult = 2;
                break;
        }
        return card;
    }

    /**
     * Connect results are not parsed: for card types 0 and 2 the raw body goes to the
     * ConnectWebserviceListener. Without that listener nothing is reported, and an unsupported
     * type is caught and reported as code 4.
     */
    private void onProcessImageConnectResult(String result, int responseCode) {
        AppContext.getInstance().setDataState(TaskState.FINISHED);

        try {
            if (connectWebServiceListener != null) {
                CodeMessageValue responseError = new CodeMessageValue("", 200);

                if (result == null) {
                    responseError.code = 4;
                    responseError.message = "NorrilinErrorUnknown";
                    if (errorListener != null) {
                        errorListener.didFailWithError(responseError.code, responseError.message);
                    }
                } else if (isSuccessCode(responseCode)) {
                    if (responseError.code == 200) {
                        switch (cardType) {
                            case 0:
                                connectWebServiceListener.processImageConnectServiceCompleted(result);

                                break;
                            case 2:
                                connectWebServiceListener.processImageConnectServiceCompleted(result);

                                break;
                            default:
                                throw new IllegalStateException("This method is wrong implemented or the current cardType is not valid.");
                        }
                    } else {
                        if (errorListener != null) {
                            errorListener.didFailWithError(responseError.code, responseError.message);
                        }
                    }
                } else {
                    responseError.code = responseCode;
                    responseError.message = result;
                    if (errorListener != null) {
                        errorListener.didFailWithError(responseError.code, responseError.message);
                    }
                }
            }
        } catch (Exception excp) {
            Utils.logMessage(logTag, "Error: " + excp.getMessage());
            if (errorListener != null) {
                errorListener.didFailWithError(4, excp.getMessage());
            }
        }
    }

    /**
     * Returns null when the body shows no error, otherwise the first failing check as a message
     * with SDK code: 6 state detection, 2 processing or barcode, 1 authorization, 7 web response,
     * 4 parse failure. Blank code strings count as 0, so a blank WebResponseCode fails its test of
     * at least 1. Card type 3 has no checks and gives null once the body parses.
     */
    private CodeMessageValue parseResponseError(String jsonString){
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            CodeMessageValue responseError = null;

            // Example for type 0: ResponseCodeAuthorization "0", WebResponseCode "1" and no
            // negative state or barcode code give null, meaning success; WebResponseCode "0" gives
            // code 7 with WebResponseDescription as the message.
            if(cardType == 0) {
                int responseCodeAuth = 0;
                int webResponseCode = 0;
                int responseCodePBCode = 0;
                String responseCodeAuthS = jsonObject.getString("ResponseCodeAuthorization");
                if (responseCodeAuthS != null && !responseCodeAuthS.isEmpty()) {
                    responseCodeAuth = Integer.parseInt(responseCodeAuthS);
                }
                String webResponseCodeS = jsonObject.getString("WebResponseCode");
                if (webResponseCodeS != null && !webResponseCodeS.isEmpty()) {
                    webResponseCode = Integer.parseInt(webResponseCodeS);
                }
                // The barcode result code is read only for regions 0 and 1, and only when present;
                // otherwise it stays 0 and cannot fail.
                if(region == 0 || region == 1) {
                    if (jsonObject.has("ResponseCodeProcBarcode")) {
                        String responseCodePBCodeS = jsonObject.getString("ResponseCodeProcBarcode");
                        if (responseCodePBCodeS != null && !responseCodePBCodeS.isEmpty()) {
                            responseCodePBCode = Integer.parseInt(responseCodePBCodeS);
                        }
                    }
                }
                // state results are checked unless a barcode was read in a region that has one
                if(pdf417Data.equalsIgnoreCase("\"NA\"") || (region != 0 && region != 1)) {
                    int responseCodeAutoDetectState = 0;
                    int responseCodeProcState = 0;
                    String responseCodeAutoDetectStateS = jsonObject.getString("ResponseCodeAutoDetectState");
                    if (responseCodeAutoDetectStateS != null && !responseCodeAutoDetectStateS.isEmpty()) {
                        responseCodeAutoDetectState = Integer.parseInt(responseCodeAutoDetectStateS);
                    }
                    String responseCodeProcStateS = jsonObject.getString("ResponseCodeProcState");
                    if (responseCodeProcStateS != null && !responseCodeProcStateS.isEmpty()) {
                        responseCodeProcState = Integer.parseInt(responseCodeProcStateS);
                    }
                    // State errors return at once, so they take priority over barcode,
                    // authorization and web codes.
                    if (responseCodeAutoDetectState < 0) {
                        return new CodeMessageValue(jsonObject.getString("ResponseCodeAutoDetectStateDesc"), 6);
                    } else if (responseCodeProcState < 0) {
                        return new CodeMessageValue(jsonObject.getString("ResponseCodeProcStateDesc"), 2);
                    }
                }
                // The barcode failure message is the raw code string, not a description field.
                if(responseCodePBCode < 0) {
                    responseError = new CodeMessageValue(jsonObject.getString("ResponseCodeProcBarcode"), 2);
                }else if(responseCodeAuth < 0){
                    responseError = new CodeMessageValue(jsonObject.getString("ResponseMessageAuthorization"), 1);
                }else if(webResponseCode < 1){
                    responseError = new CodeMessageValue(jsonObject.getString("WebResponseDescription"), 7);
                }
            }else if(cardType == 1){
                int responseCodeAuth = 0;
                int responseCodeProc = 0;
                int webResponseCode = 0;
                String responseCodeAuthS = jsonObject.getString("ResponseCodeAuthorization");
                if (responseCodeAuthS != null && !responseCodeAuthS.isEmpty()) {
                    responseCodeAuth = Integer.parseInt(responseCodeAuthS);
                }
                String responseCodeProcS = jsonObject.getString("ResponseCodeProcMedicalCard");
                if (responseCodeProcS != null && !responseCodeProcS.isEmpty()) {
                    responseCodeProc = Integer.parseInt(responseCodeProcS);
                }
                String webResponseCodeS = jsonObject.getString("WebResponseCode");
                if (webResponseCodeS != null && !webResponseCodeS.isEmpty()) {
                    webResponseCode = Integer.parseInt(webResponseCodeS);
                }

                // For medical cards and passports the order is authorization, then processing,
                // then web response.
                if(responseCodeAuth < 0){
                    responseError = new CodeMessageValue(jsonObject.getString("ResponseMessageAuthorization"), 1);
                }else if(responseCodeProc < 0){
                    responseError = new CodeMessageValue(jsonObject.getString("ResponseCodeProcMedicalCardDesc"), 2);
                }else if(webResponseCode < 1){
                    responseError = new CodeMessageValue(jsonObject.getString("WebResponseDescription"), 7);
                }
            }else if(cardType == 2){
                int responseCodeAuth = 0;
                int responseCodeProc = 0;
                int webResponseCode = 0;
                String responseCodeAuthS = jsonObject.getString("ResponseCodeAuthorization");
                if (responseCodeAuthS != null && !responseCodeAuthS.isEmpty()) {
                    responseCodeAuth = Integer.parseInt(responseCodeAuthS);
                }
                String responseCodeProcS = jsonObject.getString("ResponseCodeProcPassport");
                if (responseCodeProcS != null && !responseCodeProcS.isEmpty()) {
                    responseCodeProc = Integer.parseInt(responseCodeProcS);
                }
                String webResponseCodeS = jsonObject.getString("WebResponseCode");
                if (webResponseCodeS != null && !webResponseCodeS.isEmpty()) {
                    webResponseCode = Integer.parseInt(webResponseCodeS);
                }

                if(responseCodeAuth < 0){
                    responseError = new CodeMessageValue(jsonObject.getString("ResponseMessageAuthorization"), 1);
                }else if(responseCodeProc < 0){
                    responseError = new CodeMessageValue(jsonObject.getString("ResponseCodeProcPassportDesc"), 2);
                }else if(webResponseCode < 1){
                    responseError = new CodeMessageValue(jsonObject.getString("WebResponseDescription"), 7);
                }
            }
            return responseError;
        }catch(Exception e){
            // getString throws for a missing key and parseInt for non-numeric text; both end here
            // as code 4, which callers treat as an error rather than success.
            Utils.logMessage(logTag, e.getMessage());
            return new CodeMessageValue(e.getMessage(), 4);
        }
    }

    /**
     * Mutable code-and-message pair; callers fill both fields before passing them to
     * didFailWithError.
     */
    private static class  CodeMessageValue{
        public String message = "";
        public int code = 0;

        public CodeMessageValue(){}
        public CodeMessageValue(String message, int code){
            this.message = message;
            this.code = code;
        }
    }

    /**
     * Use this method to set the cloud URL
     *
     * @param cloudURL this is the url of the current server
     */
    public void setCloudUrl(final String cloudURL) {
        // Stored as given, including null or blank; each request method applies its own fallback
        // when it runs.
        this.cloudUrl = cloudURL;
    }

    public String getDeviceCountryCode() {
        // Every device getter returns null unless location authentication was enabled and the
        // licence allows AssureID, and also while no address has been geocoded; licenseDetails
        // must be non-null once locationAuthEnabled is set, as it is read without a check.
        if(locationAuthEnabled && licenseDetails.isAssureIDAllowed()){
            if( deviceAddress == null){
                return null;
            }else{
                return deviceAddress.getCountryCode();
            }
        }else{
            return null;
        }
    }

    public String getDeviceCountryName() {
        if(locationAuthEnabled && licenseDetails.isAssureIDAllowed()){
            if( deviceAddress == null){
                return null;
            }else{
                return deviceAddress.getCountryName();
            }
        }else{
            return null;
        }
    }

    public String getDeviceCity() {
        if(locationAuthEnabled && licenseDetails.isAssureIDAllowed()){
            if( deviceAddress == null){
                return null;
            }else{
                return deviceAddress.getLocality();
            }
        }else{
            return null;
        }
    }

    public String getDeviceArea() {
        if(locationAuthEnabled && licenseDetails.isAssureIDAllowed()){
            if( deviceAddress == null){
                return null;
            }else{
                return deviceAddress.getSubLocality();
            }
        }else{
            return null;
        }
    }

    public String getDeviceZipCode() {
        if(locationAuthEnabled && licenseDetails.isAssureIDAllowed()){
            if( deviceAddress == null){
                return null;
            }else{
                return deviceAddress.getPostalCode();
            }
        }else{
            return null;
        }
    }

    public String getDeviceAddress() {
        if(locationAuthEnabled && licenseDetails.isAssureIDAllowed()){
            if( deviceAddress == null){
                return null;
            }else{
                // getMaxAddressLineIndex is -1 for an address with no lines, which gives null
                // instead of an out-of-range call.
                return (deviceAddress.getMaxAddressLineIndex() >= 0) ? deviceAddress.getAddressLine(0) : null;
            }
        }else{
            return null;
        }
    }

    public String getDeviceState() {
        String state = null;
        if(locationAuthEnabled && licenseDetails.isAssureIDAllowed()){
            if( deviceAddress == null){
                return null;
            }else{
                state = deviceAddress.getAdminArea();

                // For US addresses a two-letter code from the address lines replaces the admin
                // area; if the lines contain "USA" but no two-letter token, null is returned, not
                // the admin area.
                if(getDeviceCountryCode() != null && getDeviceCountryCode().equalsIgnoreCase("US")) {
                    String address = "";
                    for(int i = 0; i <= deviceAddress.getMaxAddressLineIndex(); i++){
                        if(deviceAddress.getAddressLine(i) != null) {
                            // Each line is prefixed with a space, so a token at the start of a
                            // line can still match the space-delimited pattern.
                            address = address + " " + deviceAddress.getAddressLine(i);
                        }
                    }
                    String stateAbbreviation = null;
                    Pattern pattern = Pattern.compile(" [A-Z]{2} ");

                    // the last two-letter token before "USA" is taken as the state code
                    if(address.toUpperCase().contains("USA")){
                        // Example: lines joined as " 9 AB LANE, CD 11111, USA" give matches " AB "
                        // and " CD " before "USA", and the loop keeps the last, "CD". A token
                        // followed by a comma, such as "CD,", does not match.
                        Matcher matcher = pattern.matcher(address.toUpperCase().substring(0,address.toUpperCase().indexOf("USA")));
                        while(matcher.find()) {
                            stateAbbreviation = matcher.group().trim();
                        }
                        return stateAbbreviation;
                    }
                }

                return state;
            }
        }else{
            return null;
        }
    }




    /**
     * Call this method to reinitialize the TaskState(s) to their initial values.
     */
    public synchronized void reinitTaskStates() {
        // Resets all four AppContext states, including any still marked RUNNING; a request still
        // in flight marks its state finished again when it returns.
        AppContext.getInstance().setFrontState(TaskState.NEVER_STARTED);
        AppContext.getInstance().setBackState(TaskState.NEVER_STARTED);
        AppContext.getInstance().setFaceState(TaskState.NEVER_STARTED);
        AppContext.getInstance().setDataState(TaskState.NEVER_STARTED);
    }

    /**
     * Returns the state of the server's validation.
     */
    public TaskState getValidationState() {
        // Validation uses FrontState, activation BackState, processing DataState and cropping
        // FaceState; the getters below follow the same mapping.
        return AppContext.getInstance().getFrontState();
    }

    /**
     * Returns the state of the server's activation.
     */
    public TaskState getActivationState() {
        return AppContext.getInstance().getBackState();
    }

    /**
     * Returns the state of the server's card processing.
     */
    public TaskState getCardProcessingState() {
        return AppContext.getInstance().getDataState();
    }

    /**
     * Returns the state of the cropping.
     */
    public TaskState getCroppingState() {
        return AppContext.getInstance().getFaceState();
    }

    public void setWidth(int width) {
        // Read when a manual or facial camera launches, so set it before the launch.
        this.width = width;

    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Registers the controller for location updates, preferring the network provider and adding
     * GPS only when the network gave no cached location. The cached location seeds lastLocation so
     * geocodeLastLocation has input before the first update. Any exception, such as
     * SecurityException without location permission, is only logged.
     */
    private void startLocationUpdates(Context context){
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off nothing is requested and locationUpdatesStarted stays false,
            // so a later enableLocationAuthentication can try again.
            if (gpsProviderEnabled || networkProviderEnabled) {
                pendingLocationAuth = true;
                locationUpdatesStarted = true;
                if (networkProviderEnabled){
                    // The arguments are (provider, minimum time in ms, minimum distance in metres,
                    // listener). Updates come at most every 300000 ms (1000 * 60 * 5, five
                    // minutes), and only after a move of at least 1000 metres.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minUpdateIntervalMillis, minUpdateDistanceMetres, this);
                    if (locationManager != null){
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null){
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }

                // GPS is used only when the network provider is off or had no cached location.
                if (gpsProviderEnabled && lastLocation == null){
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minUpdateIntervalMillis, minUpdateDistanceMetres, this);
                    if (locationManager != null){
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null){
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.logMessage(logTag, e.getMessage());
        }
    }

    public void setCaptureOriginalCapture(boolean captureOriginalCaptutre) {
        this.captureOriginalImage = captureOriginalCaptutre;
    }

    public void setCropBarcode(boolean cropBarcode) {
        this.cropBarcode = cropBarcode;
    }

    public void setCropBarcodeOnCancel(boolean cropBarcodeOnCancel) {
        this.cropBarcodeOnCancel = cropBarcodeOnCancel;
    }

    public void setShowStatusBar(boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }

    public void setShowActionBar(boolean showActionBar) {
        this.showActionBar = showActionBar;
    }

    public void setShowWatermark(boolean showWatermark) {
        this.showWatermark = showWatermark;
    }

    public void setShowInitialMessage(boolean showInitialMessage) {
        // Turns the initial message on without stopping capture; the AndStopCapture variant sets
        // the same flag plus stopScanning, which only the barcode camera intent carries.
        this.showInitialMessage = showInitialMessage;
        this.stopCaptureOnInitialMessage = false;
    }

    public void setShowInitialMessageAndStopCapture(boolean showInitialMessage) {
        this.showInitialMessage = showInitialMessage;
        this.stopCaptureOnInitialMessage = true;
    }

    public void setWatermarkText(String watermarkText, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        // Setting text and margins also turns the watermark on, overriding an earlier
        // setShowWatermark(false).
        this.watermarkText = watermarkText;
        watermarkMarginLeft = marginLeft;
        watermarkMarginTop = marginTop;
        watermarkMarginRight = marginRight;
        watermarkMarginBottom = marginBottom;
        showWatermark = true;
    }

    public int getWatermarkMarginLeft() {
        return watermarkMarginLeft;
    }

    public int getWatermarkMarginTop() {
        return watermarkMarginTop;
    }

    public int getWatermarkMarginRight() {
        return watermarkMarginRight;
    }

    public int getWatermarkMarginBottom() {
        return watermarkMarginBottom;
    }

    public String getWatermarkText(){
        return this.watermarkText;
    }

    public void setInstructionText(String text, int marginLeft, int marginTop, Paint instructionPaint){
        this.instructionText = text;
        this.instructionMarginLeft = marginLeft;
        this.instructionMarginTop = marginTop;
        // A null paint gets a default: bold, white, anti-aliased, 50 px text centred horizontally
        // on the margin position.
        if(instructionPaint == null){
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            Typeface typeface = Typeface.create(paint.getTypeface(), Typeface.BOLD);
            paint.setColor(Color.WHITE);
            paint.setTextSize(50);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(typeface);
            this.instructionPaint = paint;
        }else{
            this.instructionPaint = instructionPaint;
        }
    }

    public int getInstructionMarginLeft() {
        return instructionMarginLeft;
    }

    public int getInstructionMarginTop() {
        return instructionMarginTop;
    }

    public Paint getInstructionPaint() {
        return instructionPaint;
    }

    public String getInstructionText(){
        return this.instructionText;
    }

    public void setSubInstructionText(String text, int marginLeft, int marginTop, Paint subInstructionPaint){
        this.subInstructionText = text;
        this.subInstructionMarginLeft = marginLeft;
        this.subInstructionMarginTop = marginTop;
        // Same default as the instruction paint but with 30 px text.
        if(subInstructionPaint == null){
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            Typeface typeface = Typeface.create(paint.getTypeface(), Typeface.BOLD);
            paint.setColor(Color.WHITE);
            paint.setTextSize(30);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(typeface);
            this.subInstructionPaint = paint;
        }else{
            this.subInstructionPaint = subInstructionPaint;
        }
    }

    public int getSubInstructionMarginLeft() {
        return subInstructionMarginLeft;
    }

    public int getSubInstructionMarginTop() {
        return subInstructionMarginTop;
    }

    public Paint getSubInstructionPaint() {
        return subInstructionPaint;
    }

    public String getSubInstructionText(){
        return this.subInstructionText;
    }

    public void setFlashlight(int marginLeft, int marginTop, int marginRight, int marginBottom) {
        flashlightMarginLeft = marginLeft;
        flashlightMarginTop = marginTop;
        flashlightMarginRight = marginRight;
        flashlightMarginBottom = marginBottom;
        // Placing the button also switches the flashlight option on.
        flashlightOn = true;
    }

    public void setFlashlight(boolean flashlightOn) {
        this.flashlightOn = flashlightOn;
    }



    public int getFlashlightMarginLeft() {
        return flashlightMarginLeft;
    }

    public int getFlashlightMarginTop() {
        return flashlightMarginTop;
    }

    public int getFlashlightMarginRight() {
        return flashlightMarginRight;
    }

    public int getFlashlightMarginBottom() {
        return flashlightMarginBottom;
    }

    public void setFlashlightImageDrawable(Drawable flashlightOnImage, Drawable flashlightOffImage){
        // Either drawable may be null; both are handed to the camera through Utils statics at
        // launch.
        this.flashlightOnDrawable = flashlightOnImage;
        this.flashlightOffDrawable = flashlightOffImage;
    }

    public void setPdf417BarcodeImageDrawable(Drawable barcodeImage){
        this.pdf417BarcodeImage = barcodeImage;
    }

    /**
     * Drops every reference the singleton holds and the singleton itself, so the next getInstance
     * builds a fresh controller with default settings and no licence. Location updates are removed
     * first because the LocationManager would otherwise keep calling the discarded instance. The
     * AppContext camera is released even when no instance exists.
     */
    public static synchronized void cleanup() {
        if (instance != null) {
            instance.context = null;
            instance.cameraActivity = null;
            if(instance.locationManager != null) {
                instance.locationManager.removeUpdates(instance);
                instance.locationManager = null;
            }
            instance.errorListener = null;
            instance.tagReadingListener = null;
            instance.nfcAdapter = null;
            instance.nfcActivity = null;
            instance.webServiceListener = null;
            instance.connectWebServiceListener = null;
            instance.cardCroppingListener = null;
            instance.errorListener = null;
            instance.barcodeCamera = null;
            instance.facialListener = null;
            instance = null;
            Log.d(logTag, "cleanup");
        }

        AppContext.getInstance().releaseCamera();
    }

    /**
     * Call to set the WebServiceListener. This listener returns the results of the web
     * server.
     */
    public void setWebServiceListener(WebServiceListener webServiceListener) {
        // Set it before a validation finishes; the result handlers skip listener calls while it is
        // null.
        this.webServiceListener = webServiceListener;
    }

    public void setCanShowBracketsOnTablet(boolean canShowBrackets){
        this.canShowBrackets = canShowBrackets;
    }

    public void setConnectWebServiceListener(ConnectWebserviceListener webServiceListener) {
        this.connectWebServiceListener = webServiceListener;
    }

    public void setCardCroppingListener(CardCroppingListener cardCroppingListener) {
        this.cardCroppingListener = cardCroppingListener;
    }

    /**
     * @deprecated use showManualCameraInterface() or showCameraInterfacePDF417()
     * @param context the calling activity
     * @param typeOfCard the type of card to capture
     * @param state the region of the card
     * @param backSide for drivers licenses of region 0 or 1, selects the PDF417 barcode camera
     */
    @Deprecated
    public synchronized void showCameraInterface(Activity context, int typeOfCard, int state, boolean backSide){
        // Fields are stored before routing, so they hold the requested values even when a method
        // below returns early to ask for permission.
        region = state;
        cardType = typeOfCard;
        cameraActivity = context;
        isBackSide = backSide;

        // Only card type 0 in region 0 or 1 with backSide set uses the barcode camera. Types 1 and
        // 2 always use the manual camera with backSide false, and any other type opens nothing.
        switch(cardType){
            case 0:
                if(state != 0 && state != 1) {
                    showManualCameraInterface(context, cardType, state, backSide);
                }else{
                    if(backSide){
                        showCameraInterfacePDF417(context, cardType, state);
                    }else{
                        showManualCameraInterface(context, cardType, state, backSide);
                    }
                }
                break;
            case 1: //Avoid PDF417
                showManualCameraInterface(context, cardType, state, false);
                break;
            case 2:
                showManualCameraInterface(context, cardType, state, false);
                break;
        }
    }

    public synchronized void showCameraInterfacePDF417(Activity context, int typeOfCard, int state){
        // Without camera permission, asks for it with request code 100 and returns without storing
        // anything; the app must call again once permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckCamera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED || permissionCheckCamera == PackageManager.PERMISSION_DENIED) {
                context.requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                return;
            }
        }


        region = state;
        cardType = typeOfCard;
        cameraActivity = context;

        checkNetworkConnection();
        // On failure checkLicenseAndAccount has already reported the error, so no camera opens.
        if(checkLicenseAndAccount() == true) {

            if (TaskState.RUNNING.equals(AppContext.getInstance().getFaceState())) {
                Utils.logMessage("Alert", "You already have a cropping in progress.");
            }

            // The component is resolved from the controller's stored activity but started from the
            // passed one; NEW_TASK allows starting from any context.
            Intent intent = new Intent(this.context, CameraPDF417.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Drawables cannot travel as intent extras, so they reach the camera through Utils
            // statics set just before the launch.
            Utils.setFlashlightOnDrawable(flashlightOnDrawable);
            Utils.setFlashlightOffDrawable(flashlightOffDrawable);
            Utils.setBarcodeImage(pdf417BarcodeImage);

            intent.putExtra("FLASHLIGHT", flashlightOn);
            intent.putExtra("SHOWINITIALMESSAGE", showInitialMessage);
            intent.putExtra("WATERMARK", showWatermark);
            intent.putExtra("canCropBarcode", cropBarcode);
            intent.putExtra("canCropBarcodeOnCancel", cropBarcodeOnCancel);
            intent.putExtra("showStatusBar", showStatusBar);
            intent.putExtra("showActionBar", showActionBar);
            intent.putExtra("stopScanning", stopCaptureOnInitialMessage);
            intent.putExtra("EXTRAS_LICENSE_KEY", extrasLicenseKey);
            intent.putExtra("EXTRAS_LICENSEE", extrasLicensee);
            // Allowing a null quiet zone lets the recognizer accept barcodes printed with no blank
            // margin around them; the settings travel as an array extra.
            Pdf417RecognizerSettings pdf417Settings = new Pdf417RecognizerSettings();
            pdf417Settings.setNullQuietZoneAllowed(true);
            intent.putExtra("EXTRAS_RECOGNIZER_SETTINGS_ARRAY", new RecognizerSettings[]{ pdf417Settings });

            context.startActivity(intent);
        }
    }

    /**
     * Call this method to show the manual card capture camera interface. Note: After you complete the cropping of the card you must
     * still call one of the facial matching methods, to link the card with the selfie.
     * @param context - the activity from where the call is coming from
     * @param typeOfCard - If this is a drivers license/Insurance/Passport card
     * @param state - If this is a drivers license card, it is the state of the drivers license
     * @param backSide - passed to the camera as the back side flag
     */
    public synchronized void showManualCameraInterface(Activity context, int typeOfCard, int state, boolean backSide) {
        // Fields are stored before the permission check, so they hold the requested values even if
        // the call returns to ask for permission.
        region = state;
        cardType = typeOfCard;
        cameraActivity = context;
        isBackSide = backSide;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckCamera =  ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            if(permissionCheckCamera != PackageManager.PERMISSION_GRANTED || permissionCheckCamera == PackageManager.PERMISSION_DENIED){
                context.requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                return;
            }
        }

        checkNetworkConnection();
        if(checkLicenseAndAccount() == true) {

            if (TaskState.RUNNING.equals(AppContext.getInstance().getFaceState())) {
                Utils.logMessage("Alert", "You already have a cropping in progress.");
            }

            // Marked RUNNING before the launch; the facial camera shares the same FaceState.
            AppContext.getInstance().setFaceState(TaskState.RUNNING);

            if (this.shouldUseCamera2(context)) {
                Utils.logMessage(logTag, "camera2 selected");
                Intent intent = new Intent(context, Camera2CardDetectManual.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("cardType", typeOfCard);
                intent.putExtra("isBackSide", isBackSide);
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                intent.putExtra("showWatermark", showWatermark);
                intent.putExtra("FLASHLIGHT", flashlightOn);
                intent.putExtra("showStatusBar", showStatusBar);
                intent.putExtra("showActionBar", showActionBar);
                intent.putExtra("canShowBrackets", canShowBrackets);

                Utils.setFlashlightOnDrawable(flashlightOnDrawable);
                Utils.setFlashlightOffDrawable(flashlightOffDrawable);

                context.startActivity(intent);
            } else {
                Utils.logMessage(logTag, "camera1 selected");
                Intent intent = new Intent(context, Camera2CardDetectManual.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("cardType", typeOfCard);
                intent.putExtra("isBackSide", isBackSide);
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                intent.putExtra("showWatermark", showWatermark);
                intent.putExtra("FLASHLIGHT", flashlightOn);
                intent.putExtra("showStatusBar", showStatusBar);
                intent.putExtra("showActionBar", showActionBar);
                intent.putExtra("canShowBrackets", canShowBrackets);

                Utils.setFlashlightOnDrawable(flashlightOnDrawable);
                Utils.setFlashlightOffDrawable(flashlightOffDrawable);

                context.startActivity(intent);
            }
        }
    }

    /**
     * Call this method to delete the instance from the server. Perform this operation after you are done processing a document
     * with the server.
     * @param activity the calling activity
     * @param instanceID the id of the instance to delete
     */
    public synchronized void deleteInstanceConnectServices(Activity activity, final String instanceID) {
        // Shares DataState with the processing calls; a call already running is only logged.
        if (TaskState.RUNNING.equals(AppContext.getInstance().getDataState())) {
            Utils.logMessage("Alert", "You already have a processing call in progress.");
        }

        AppContext.getInstance().setDataState(TaskState.RUNNING);



        if (cloudUrl == null) {
            cloudUrl = defaultServiceUrl;
        }

        HttpDeleteInstanceConnectRequest httpDeleteInstanceConnectRequest = new HttpDeleteInstanceConnectRequest(activity.getApplicationContext(), instance.connectUsername, instance.connectPassword, instanceID);
        httpDeleteInstanceConnectRequest.setBaseUrl(cloudUrl);
        httpDeleteInstanceConnectRequest.setListener(new NetworkListener() {
            @Override
            public void onResult(String result, int responseCode) {
                // Only HTTP 200 counts as success here, not the isSuccessCode rule;
                // connectWebServiceListener must be set, as it is called without a null check.
                if (responseCode == 200) {
                    connectWebServiceListener.deleteImageConnectServiceCompleted(instanceID);
                } else {
                    connectWebServiceListener.deleteImageConnectServiceFailed(responseCode, result);
                }
            }
        });
        httpDeleteInstanceConnectRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Call this method to show the facial recognition camera interface.
     * @param mActivity - this activity
     * @return true if the camera was started. Otherwise false; errors are reported using the error listener
     */
    public synchronized boolean showManualFacialCameraInterface(Activity mActivity){
        // Returns false without a report when permission is requested or when the licence lacks
        // facial rights; licence failures are reported by checkLicenseAndAccount first.
        cameraActivity = mActivity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckCamera =  ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
            if(permissionCheckCamera != PackageManager.PERMISSION_GRANTED || permissionCheckCamera == PackageManager.PERMISSION_DENIED){
                mActivity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                return false;
            }
        }

        checkNetworkConnection();

        if(checkLicenseAndAccount() == true) {

            if (TaskState.RUNNING.equals(AppContext.getInstance().getFaceState())) {
                Utils.logMessage("Alert", "You already have a cropping in progress.");
            }

            AppContext.getInstance().setFaceState(TaskState.RUNNING);

            // Connect subscriptions set facial rights off, so this camera opens only after a
            // licence-key validation that allowed it.
            if(licenseDetails.isFacialAllowed()) {

                Intent intent = new Intent(mActivity, Camera2FacialRecognitionManual.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("width", width);
                intent.putExtra("height", height);
                intent.putExtra("FLASHLIGHT", flashlightOn);
                intent.putExtra("showStatusBar", showStatusBar);
                intent.putExtra("showActionBar", showActionBar);

                Utils.setFlashlightOnDrawable(flashlightOnDrawable);
                Utils.setFlashlightOffDrawable(flashlightOffDrawable);

                mActivity.startActivity(intent);

                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }

    }

    /**
     * Call this if you are using AssureID. It will enable the use of location based authentication
     * @param activity the activity used for the permission request
     */
    public void enableLocationAuthentication(Activity activity){
        // The flag is set at once and stays set, even when no updates are started below.
        locationAuthEnabled = true;
        if (!locationUpdatesStarted  && (licenseDetails != null && licenseDetails.isAssureIDAllowed())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheckLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionCheckLocation != PackageManager.PERMISSION_GRANTED || permissionCheckLocation == PackageManager.PERMISSION_DENIED) {
                    // Asks for fine location with request code 200 and returns; the app must call
                    // this again after the grant to start updates.
                    activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                    return;
                }
            }
            // Updates are registered through the application context of the activity stored by
            // getInstance, not the activity passed here.
            if (instance != null && instance.context != null && instance.context.getApplicationContext() != null) {
                startLocationUpdates(instance.context.getApplicationContext());
            }
            // Geocodes the cached location right away, so location tests can work before the first
            // update arrives.
            geocodeLastLocation();
        }

    }

    /**
     * Turns lastLocation into deviceAddress with a one-result reverse lookup;
     * Geocoder.getFromLocation blocks while it queries the geocoding service, and the geocoder is
     * created lazily from the stored activity.
     */
    private void geocodeLastLocation(){
        try {
            if(geocoder == null && getContext() != null) {
                geocoder = new Geocoder(getContext(), Locale.getDefault());
            }
            if (lastLocation != null && geocoder != null) {
                List<Address> addressList = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                if (addressList != null && addressList.size() > 0) {
                    deviceAddress = addressList.get(0);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // the previous address is kept when geocoding fails
        }
    }

    /**
     * Call this method to set the time out for the facial recognition call.
     * @param seconds the time out, at least 5 seconds
     */
    public synchronized void setFacialRecognitionTimeoutInSeconds(int seconds) {
        // Values under 5 are ignored silently; for example 3 leaves the current value, 20 by
        // default, in place.
        if(seconds >= 5) {
            facialRecognitionTimeoutSeconds = seconds;
        }
    }

    /**
     * Call this method to get the time out for the facial recognition call.
     */
    public synchronized int getFacialRecognitionTimeoutInSeconds() {
        return facialRecognitionTimeoutSeconds;
    }

    /**
     * Call this method to set if you would like to have the Error Dialog appear for the facial recognition call.
     */
    public synchronized void setShowFacialTimeoutErrorDialog(boolean showFacialTimeoutDialog) {
        this.showFacialTimeoutDialog = showFacialTimeoutDialog;
    }

    /**
     * Call this method to check if you would like to have the Error Dialog appear for the facial recognition call.
     */
    public synchronized boolean getShowFacialTimeoutErrorDialog() {
        return showFacialTimeoutDialog;
    }

    public void setFacialListener(FacialRecognitionListener listener){
        // Writes through the singleton, matching getFacialListener.
        instance.facialListener = listener;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each delivered location replaces lastLocation and is reverse geocoded at once, so
        // deviceAddress follows the latest update.
        lastLocation = location;
        geocodeLastLocation();
    }

    /**
     * Provider status and enable or disable events are ignored; only new locations matter here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    /**
     * Reads an identity chip from an NFC intent after checking rights and document data; the read
     * itself runs in NdefReaderTask with the activity from listenNFC. licenseDetails must be
     * non-null, as it is read without a check.
     */
    public void readNFCTag(Intent intent, String documentNumber, String dateOfBirth, String expirationDate) {

        if(licenseDetails.isAssureIDAllowed() == false){
            if(this.tagReadingListener != null) {
                this.tagReadingListener.tagReadFailed("Not Authorized to read eChips");
            }
            return;
        }

        // The document number must be non-blank and both dates exactly 6 characters; a
        // 10-character date fails, and all three values are echoed in the failure message.
        if (documentNumber == null ||
                documentNumber.trim().equals("") ||
                dateOfBirth == null ||
                dateOfBirth.length() != 6 ||
                expirationDate == null ||
                expirationDate.length() != 6) {
            if (this.tagReadingListener != null) {
                this.tagReadingListener.tagReadFailed("Either document number(" + documentNumber
                        + "),date of birth(" + dateOfBirth
                        + ") or date of expiry(" + expirationDate
                        + ") is in wrong format.\nPlease contact us with details of this error message.");
            }
        } else {
            String action = intent.getAction();
            // NDEF intents are read only for the plain-text MIME type, and tech-discovered intents
            // only when the tag lists IsoDep; any other action is ignored without a callback.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
                String type = intent.getType();
                if (MIME_TEXT_PLAIN.equals(type)) {
                    Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

                    new NdefReaderTask(this.nfcActivity, documentNumber,
                            dateOfBirth, expirationDate).execute(tag);

                }
            } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {

                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                String[] techList = tag.getTechList();
                String searchedTech = IsoDep.class.getName();

                // Stops at the first IsoDep match, so one read task starts per intent.
                for (String tech : techList) {
                    if (searchedTech.equals(tech)) {
                        new NdefReaderTask(this.nfcActivity, documentNumber, dateOfBirth, expirationDate).execute(tag);
                        break;
                    }
                }
            }
        }
    }
}
