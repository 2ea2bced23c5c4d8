/*
 * Each test starts ScanResultActivity with an intent carrying a location, an app identifier and
 * the licence bytes, waits for the activity to finish, and reads the result intent's "success"
 * extra, which is "1" or "0". The first four tests send real requests to StubServer and then read
 * the last request IdCheckServer saw for an operation. The last two put a Retrofit client into
 * APIFactory whose interceptor answers every call itself. APIFactory keeps its client in a static
 * field and ApiURL.BASE_URL_ID_CHECK is static as well, so every test sets the URL first, and
 * forgetClient clears the cached client afterwards.
 */
package com.lanvetec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;

import com.google.gson.Gson;
import com.lanvetec.library.api.APIFactory;
import com.lanvetec.library.api.ApiURL;
import com.zalleno.mobileapp.model.IDCHeckResult;
import com.zalleno.stubs.IdCheckServer;
import com.zalleno.stubs.StubServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The ID-check library's two jobs as its caller starts them: the ID check of a scanned licence
 * (ProcessData, refused without an API key) and device removal (RemoveDevice), each against the
 * replacement service; and, behind the key check, the handling of a reply that carries a result.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanResultActivityTest {

    /** An AAMVA-like licence barcode. */
    private static final String LICENCE = "@\n\u001e\rANSI 636000090002DL00410230ZV02710008DL"
            + "DAQD1234567\nDCSDOE\nDACJANE\nDADANN\nDBD03012021\nDBB07041985\nDBA07042029\nDBC2\n"
            + "DAG12 MAPLE STREET\nDAIRICHMOND\nDAJVA\nDAK232190000  \nDCGUSA\r";

    @Before
    public void deviceHasAnId() {
        // A device always has one; under Robolectric it has to be set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3c2a9b81d04e67");
    }

    @After
    public void forgetClient() throws Exception {
        // APIFactory keeps the first client it builds for the whole process.
        Field retrofit = APIFactory.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        // The field is static, so set takes a null target.
        retrofit.set(null, null);
    }

    @Test
    public void idCheckIsRefusedWithoutKey() throws Exception {
        // The stub runs before the activity starts, so the outgoing ProcessData request has a
        // server to reach and IdCheckServer can record it.
        StubServer.start();
        ApiURL.BASE_URL_ID_CHECK = "idcheck.example";
        ScanResultActivity activity = start(idCheckIntent());

        // The intent carries no API key, and the check reports failure, yet the lines below show
        // that the ProcessData request was still sent.
        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("success"));
        // On this path the activity logs an age of 0 under the tag "xx".
        assertTrue(ShadowLog.getLogsForTag("xx").stream().anyMatch(log -> log.msg.equals("Age = 0")));
        Map<String, String> sent = IdCheckServer.lastRequest("ProcessData");
        assertEquals("17", sent.get("locationID"));
        // Only the prefix is fixed: the client ID starts with the intent's appID and a slash, and
        // the rest is not checked here.
        assertTrue(sent.get("clientID").startsWith("dealer-app/"));
        // base64Data is decoded and read as UTF-8; the licence text has to appear in it unchanged,
        // possibly with other framing around it.
        String framed = new String(Base64.decode(sent.get("base64Data"), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(framed.contains(LICENCE));
    }

    @Test
    public void removeDeviceWithoutStoredCredentialsIsRefused() throws Exception {
        StubServer.start();
        // This value joins a full service URL and a bare host with "&&", and RemoveDevice still
        // has to reach IdCheckServer with it.
        ApiURL.BASE_URL_ID_CHECK = "https://idcheck.example/IDCheckWS/IDCheckWS.asmx&&idcheck.example";
        // The same intent as the ID check; the operation extra switches the job to RemoveDevice.
        ScanResultActivity activity = start(idCheckIntent().putExtra("operation", "RemoveDevice"));

        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("success"));
        Map<String, String> sent = IdCheckServer.lastRequest("RemoveDevice");
        assertEquals("dealer-app", sent.get("applicationIdentifier"));
        // The username goes out as an empty string, and together with success "0" this is the
        // refused case.
        assertEquals("", sent.get("username"));
    }

    @Test
    public void removeDeviceTakesTheBareHostThatTheIdCheckUses() throws Exception {
        StubServer.start();
        ApiURL.BASE_URL_ID_CHECK = "idcheck.example";
        // A distinct appID ties the recorded request to this run.
        ScanResultActivity activity = start(idCheckIntent().putExtra("appID", "bare-host-app").putExtra("operation", "RemoveDevice"));

        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("success"));
        assertEquals("bare-host-app", IdCheckServer.lastRequest("RemoveDevice").get("applicationIdentifier"));
    }

    @Test
    public void removeDeviceAfterAnIdCheckGoesToItsOwnUrl() throws Exception {
        StubServer.start();
        // The first run uses a host that IdCheckServer does not serve; start only needs the
        // activity to finish, whatever the result.
        ApiURL.BASE_URL_ID_CHECK = "unknown-host.example";
        start(idCheckIntent());
        // forgetClient does not run between the two starts, so any client APIFactory built during
        // the first run is still cached at this point.
        ApiURL.BASE_URL_ID_CHECK = "https://idcheck.example/IDCheckWS/IDCheckWS.asmx&&idcheck.example";
        start(idCheckIntent().putExtra("appID", "second-client-app").putExtra("operation", "RemoveDevice"));

        // Passes only if RemoveDevice reached IdCheckServer with the second appID, despite the
        // client left over from the first run.
        assertEquals("second-client-app", IdCheckServer.lastRequest("RemoveDevice").get("applicationIdentifier"));
    }

    @Test
    public void idCheckErrorStatusIsAFailedCheck() throws Exception {
        // StubServer is not started here, because handReply's interceptor answers before any
        // connection is made.
        ApiURL.BASE_URL_ID_CHECK = "idcheck.example";
        // A 500 status with a SOAP fault body; the reason phrase is still "OK", since handReply
        // always sets it that way.
        handReply(500, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultstring>Server was unable to process request.</faultstring></soap:Fault></soap:Body></soap:Envelope>");
        ScanResultActivity activity = start(idCheckIntent());

        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("success"));
    }

    @Test
    public void resultReplyBecomesTheDataThatCustomerScreenReads() throws Exception {
        ApiURL.BASE_URL_ID_CHECK = "idcheck.example";
        handReply(200, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ProcessDataResponse xmlns=\"http://idcheck.example/IDCheckWS\"><ProcessDataResult>"
                + "<Age>40</Age><FirstName>JANE</FirstName><LastName>DOE</LastName><Address1>12 MAPLE STREET</Address1>"
                + "<City>RICHMOND</City><State>VA</State><PostalCode>23219</PostalCode><DLIDNumberRaw>D1234567</DLIDNumberRaw>"
                + "<DateOfBirth>07/04/1985</DateOfBirth><ExpirationDate>07/04/2029</ExpirationDate>"
                + "<ProcessResult>DocumentValid</ProcessResult></ProcessDataResult></ProcessDataResponse>"
                + "</soap:Body></soap:Envelope>");
        // The same keyless intent as the refusal test, yet with this client the reply is read and
        // reported as a success.
        ScanResultActivity activity = start(idCheckIntent());

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("1", result.getStringExtra("success"));
        // The "data" extra is JSON that Gson maps onto IDCHeckResult, so these getters show where
        // each element of the reply ends up.
        IDCHeckResult data = new Gson().fromJson(result.getStringExtra("data"), IDCHeckResult.class);
        assertEquals("JANE", data.getName().getFirstName());
        // The reply has no middle name, yet it reads as an empty string rather than null.
        assertEquals("", data.getName().getMiddleName());
        assertEquals("DOE", data.getName().getLastName());
        assertEquals("12 MAPLE STREET", data.getMailingAddress().getAddress1());
        assertEquals("RICHMOND", data.getMailingAddress().getCity());
        assertEquals("VA", data.getMailingAddress().getState());
        assertEquals("23219", data.getMailingAddress().getPostalCode());
        assertEquals("D1234567", data.getIDNumber().getDLIDNumberRaw());
        assertEquals("07/04/1985", data.getDateOfBirth());
        assertEquals("07/04/2029", data.getExpirationDate());
        assertEquals("DocumentValid", data.getIDCheckProcessResult().getProcessResult());
    }

    /**
     * The base intent every test starts from: location "17", appID "dealer-app" and the licence as
     * UTF-8 bytes under "scanData"; no API key extra is added.
     */
    private static Intent idCheckIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class)
                .putExtra("locationID", "17").putExtra("appID", "dealer-app")
                .putExtra("scanData", LICENCE.getBytes(StandardCharsets.UTF_8));
    }

    /** Puts a client in APIFactory that answers every call with the given status and reply, without a server. */
    private static void handReply(int code, String xml) throws Exception {
        // The interceptor builds the response itself and never calls chain.proceed, so no request
        // leaves the process; the response only echoes the request.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> new okhttp3.Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("OK")
                .body(ResponseBody.create(MediaType.get("text/xml; charset=utf-8"), xml)).build()).build();
        // Writing the static field directly means APIFactory finds a client already in place;
        // forgetClient clears it after the test.
        Field retrofit = APIFactory.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        // The interceptor answers every path, and the Simple XML converter reads the SOAP body
        // into objects.
        retrofit.set(null, new Retrofit.Builder().baseUrl("https://idcheck.example/IDCheckWS/")
                .addConverterFactory(SimpleXmlConverterFactory.create()).client(client).build());
    }

    private static ScanResultActivity start(Intent intent) throws InterruptedException {
        ScanResultActivity activity = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
        // Polls up to 100 times at 100 ms, about 10 seconds in all: the sleep lets background work
        // run, and idling the main looper runs whatever it posted. The loop stops as soon as the
        // activity is finishing.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the activity never finished, so the assertions that follow always read
        // a completed result.
        assertTrue(activity.isFinishing());
        return activity;
    }
}
