/*
 * An Android activity that takes scanned card bytes from the launching Intent, frames and
 * Base64-encodes them, and then sends one of two SOAP requests through Retrofit. If the Intent
 * carries an "operation" extra it sends a device-removal request; otherwise it sends an ID-check
 * request. Each Retrofit callback dismisses the progress dialog and puts "success" ("1" or "0")
 * and sometimes a "data" JSON string into the result Intent before finishing. Some callbacks also
 * update the API key and license flag that Utility stores. onCreate must fill unique_id and
 * mScanData before any request method runs, because the requests read both. A separate group of
 * methods opens the AndroidKeyStore, creates an RSA key pair when its alias is missing, and keeps
 * the list of aliases current.
 */
package com.lanvetec.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lanvetec.library.api.APIFactory;
import com.lanvetec.library.api.ApiInterface;
import com.lanvetec.library.api.ApiURL;
import com.lanvetec.library.api.model.request.CardScanExRequest;
import com.lanvetec.library.api.model.request.CardScanExRequestBody;
import com.lanvetec.library.api.model.request.CardScanExRequestEnvelop;
import com.lanvetec.library.api.model.request.ProcessDataRequest;
import com.lanvetec.library.api.model.request.ProcessDataRequestBody;
import com.lanvetec.library.api.model.request.ProcessDataRequestEnvelope;
import com.lanvetec.library.api.model.request.RemoveDeviceBody;
import com.lanvetec.library.api.model.request.RemoveDeviceEnvolope;
import com.lanvetec.library.api.model.request.RemoveDeviceRequest;
import com.lanvetec.library.api.model.response.CardScanExResponseEnvelop;
import com.lanvetec.library.api.model.response.ProcessDataResponseEnvelope;
import com.lanvetec.library.api.model.response.RemoveDeviceResponseEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanResultActivity extends Activity {
	/**
	 * Set to the application context in onCreate and handed out by getAppContext; it stays null
	 * until some instance has run onCreate.
	 */
	private static  Context mContext;
	private String deviceName;
	/**
	 * A name-based (MD5, version 3) UUID built from ANDROID_ID, so the same device gives the same
	 * id on every run. It is sent as the device id in every request.
	 */
	private String unique_id;
	public String username = "";
	public  String password = "";
	/**
	 * Read from Utility in onCreate and passed through Utility.decodeString before it is sent. A
	 * successful ID check writes this same value back.
	 */
	private String Api_key = "";
	private  String appID = "";
	private  String locationID = "";
	/**
	 * Read from the same "scanData" key, but as a String; the requests send mScanData, not this
	 * field.
	 */
	private String scan_data;
	private ProgressDialog progressDialog;

	/**
	 * Base64 text, encoded with DEFAULT flags, of the prefix bytes, the raw scan bytes and the
	 * suffix bytes in that order; both the ID-check and card-scan requests send it as their data
	 * field.
	 */
	private String mScanData;
	/**
	 * Filled by refreshKeys from keyStore; it is null until refreshKeys first runs.
	 */
	private List<String> keyAliases;
	/**
	 * Null until connectToKeyStore loads the AndroidKeyStore; the key methods below depend on it
	 * being set.
	 */
	private KeyStore keyStore;
	/**
	 * Reads every extra and stored value before choosing a request, because callIdCheckRequest and
	 * callRemoveDeviceRequest build their envelopes from these fields the moment they are called.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		// The layout is looked up by name at runtime, so it comes from whichever resources the
		// running package holds; if no layout has that name, the id is 0.
		int layoutId = getResources().getIdentifier("activity_scan_result", "layout", getPackageName());
		setContentView(layoutId);

		mContext=getApplicationContext();
		locationID = getIntent().getStringExtra("locationID");
		appID = getIntent().getStringExtra("appID");
		Api_key = Utility.getApiKey();
		try {
			unique_id = UUID.nameUUIDFromBytes(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("utf8")).toString();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			// Fixed prefix and suffix bytes are written around the raw scan bytes, and every
			// request built from mScanData carries this framing. Changing either string changes
			// the payload the server receives. For a framed buffer of 300 bytes, Base64 gives 4 ×
			// 100 = 400 characters plus the line breaks DEFAULT inserts.
			byte[] bytesBeginning = "BBBBBBBBBBBBBBBBBBBBBBBBBBBBBB]L".getBytes("utf8");
			byte[] bytesEnd = "BBBBBBBBBB".getBytes("utf8");


			Intent intent = getIntent();
			// The stream grows as needed, so the scan length is not limited here; toByteArray
			// returns prefix, scan and suffix joined in write order.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			outputStream.write(bytesBeginning);
			outputStream.write(intent.getByteArrayExtra
					("scanData"));
			outputStream.write(bytesEnd);
			scan_data = getIntent().getStringExtra("scanData");

			mScanData = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("xx", "mScanData is " + mScanData);

		// Only the presence of the extra is tested: any non-null value, even an empty string,
		// routes to device removal.
		if (getIntent().getStringExtra("operation") != null) { // remove device API call.

            callRemoveDeviceRequest();

        }  else { // Api call For ID check

            callIdCheckRequest();

        }
    }

	private void getAppName() {

		Resources res = getResources();
		res.getText(res.getIdentifier("app_name", "string", getPackageName()));
	}

	private void callIdCheckRequest() {
		// Showing only when not already shown keeps a second call from stacking dialogs; every
		// callback below dismisses it first.
		if (!progressDialog.isShowing()) {
			progressDialog.setMessage("Please wait ...");
			progressDialog.show();
		}
		String idcheckbaseurl = ApiURL.BASE_URL_ID_CHECK;
		String baseURL = "https://" + idcheckbaseurl + "/IDCheckWS/";
		Log.d("baseURL =", baseURL);
		String pathURL = "IDCheckWS.asmx";
		Log.d("pathURL =", pathURL);
		ApiInterface apiInterface;
		apiInterface = APIFactory.getInstance(ApiInterface.class, baseURL);
		ProcessDataRequestEnvelope processDataRequestEnvelope = new ProcessDataRequestEnvelope();
		ProcessDataRequestBody processDataRequestBody = new ProcessDataRequestBody();
		ProcessDataRequest processDataRequest = new ProcessDataRequest();
		processDataRequest.setApiKey(Utility.decodeString(Api_key));
		// The device name is generated once and then persisted. For example, manufacturer "acme"
		// and model "X1" with a random draw of 42 give "Acme X142", and the client id becomes
		// appID + "/Acme X142". Later runs reuse the stored name.
		deviceName = Utility.getDeviceName();
		if (deviceName.isEmpty()) {
			// nextInt(1000000000) yields 0 to 999,999,999, appended as decimal digits with no
			// separator.
			Random r = new Random();
			deviceName = getDeviceName() + r.nextInt(1000000000);
			Utility.setDeviceName(deviceName);
		}
		processDataRequest.setBlocationID(locationID);
		processDataRequest.setCclientID(appID + "/" + deviceName);
		processDataRequest.setDdeviceID("" + unique_id);
		processDataRequest.setFbase64Data(mScanData);
		processDataRequestBody.setProcessDataRequest(processDataRequest);
		processDataRequestEnvelope.setProcessDataRequestBody(processDataRequestBody);
		// Call.request() builds the HTTP request without sending it, so the log below reads the
		// headers that the interface method put on it.
		Call<ProcessDataResponseEnvelope> call = apiInterface.requestStateInfo(idcheckbaseurl, pathURL, processDataRequestEnvelope);
		Log.d("The Headers for Host: ", call.request().header("Host").toString());
		// enqueue returns at once. On Android, Retrofit delivers onResponse and onFailure on the
		// main thread, which is why the callbacks can dismiss the dialog and finish the activity
		// directly.
		call.enqueue(new Callback<ProcessDataResponseEnvelope>() {
			public void onResponse(Call<ProcessDataResponseEnvelope> call, Response<ProcessDataResponseEnvelope> response) {
				Log.d("xx", "onResponse" + response.toString());

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				JSONObject jsonData = new JSONObject();
				// A non-success status carries no body: the check failed, and the caller is told so.
				if (response.body() == null) {
					Intent replyIntent = new Intent();
					replyIntent.putExtra("success", "0");
					setResult(RESULT_OK, replyIntent);
					finish();
					return;
				}
				try {
					// An Age of 0 counts as a failed check. The stored license flag becomes
					// "false", the stored API key is cleared, and the result carries success "0"
					// with no "data".
					if (response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getAge() == 0) {
						Utility.setLicenseKeyIDCheck("false");
						Utility.setApiKey("");
						Intent replyIntent = new Intent();
						replyIntent.putExtra("success", "0");
						Log.d("xx", "Age = 0");
						setResult(RESULT_OK, replyIntent);
						finish();

					} else {

						Log.d("xx", "In Parse SOAP, Age = "+response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getAge());

						// Age is put as its raw numeric value, while the other fields are built
						// with "" + value, so in the JSON Age is a number and the rest are
						// strings.
						jsonData.put("Age", response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getAge());
						// String concatenation turns a null field into the text "null"; only the
						// fields with an explicit null check below get an empty marker instead.
						jsonData.put("DateOfBirth", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getDateOfBirth());
						jsonData.put("DriverClass", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getDriverClass());
						// A null Endorsements becomes a single space here, whereas the other
						// null-checked fields become "".
						if (response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getEndorsements() == null) {
							jsonData.put("Endorsements", " ");
						} else {
							jsonData.put("Endorsements", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getEndorsements());
						}
						jsonData.put("ExpirationDate", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getExpirationDate());
						jsonData.put("Expired", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getExpired());
						jsonData.put("EyeColor", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getEyeColor());
						jsonData.put("Gender", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getGender());
						jsonData.put("HeightCentimeters", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getHeightCentimeters());

						// Callers read the JSON with this nesting: IDNumber, MailingAddress, Name
						// and IDCheckProcessResult are sub-objects, and the rest are top-level
						// keys.
						JSONObject jsonObjectIDNumber = new JSONObject();
						jsonObjectIDNumber.put("DLIDNumberFormatted", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getDLIDNumberFormatted());
						jsonObjectIDNumber.put("DLIDNumberRaw", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getDLIDNumberRaw());
						jsonObjectIDNumber.put("IssuingJurisdictionCvt", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getIssuingJurisdictionCvt());
						jsonData.put("IDNumber", jsonObjectIDNumber);
						jsonData.put("IssueDate", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getIssueDate());

						JSONObject jsonObjectMailingAddress = new JSONObject();
						jsonObjectMailingAddress.put("Address1", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getAddress1());
						if (response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getAddress2() == null) {
							jsonObjectMailingAddress.put("Address2", "");
						} else {
							jsonObjectMailingAddress.put("Address2", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getAddress2());
						}
						// The key is lowercase "city" in this JSON; the card-scan path below
						// writes "City".
						jsonObjectMailingAddress.put("city", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getCity());
						jsonObjectMailingAddress.put("PostalCode", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getPostalCode());
						jsonObjectMailingAddress.put("State", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getState());
						jsonData.put("MailingAddress", jsonObjectMailingAddress);

						JSONObject jsonObjectName = new JSONObject();
						jsonObjectName.put("FirstName", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getFirstName());
						jsonObjectName.put("LastName", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getLastName());
						if (response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getMiddleName() == null) {
							jsonObjectName.put("MiddleName", "");
						} else {
							jsonObjectName.put("MiddleName", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getMiddleName());
						}
						jsonData.put("Name", jsonObjectName);

						if (response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getOrganDonor() == null) {
							jsonData.put("OrganDonor", "");
						} else {
							jsonData.put("OrganDonor", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getOrganDonor());
						}

						JSONObject jsonObjectIDCheckProcessResult = new JSONObject();
						jsonObjectIDCheckProcessResult.put("ExtendedResultCode", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getExtendedResultCode());
						jsonObjectIDCheckProcessResult.put("ProcessResult", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getProcessResult());
						jsonData.put("IDCheckProcessResult", jsonObjectIDCheckProcessResult);

						if (response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getRestrictions() == null) {
							jsonData.put("Restrictions", "");
						} else {
							jsonData.put("Restrictions", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getRestrictions());
						}

						jsonData.put("UniqueID", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getUniqueID());
						// Copied from the launching Intent's "OCRResult" extra rather than from
						// the response; a missing extra becomes the text "null".
						jsonData.put("OCRMatchValue", "" + getIntent().getStringExtra("OCRResult"));

						if (response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getWeightPounds() == null) {
							jsonData.put("WeightPounds", "");
						} else {
							jsonData.put("WeightPounds", "" + response.body().getProcessDataResponseBody().getProcessDataResponse().getProcessDataResult().getWeightPounds());
						}
						// Writing back the key read in onCreate and setting the flag to "true"
						// means the next launch reads the same key through Utility.getApiKey.
						Utility.setApiKey(Api_key);
						Utility.setLicenseKeyIDCheck("true");

							// The result always uses RESULT_OK; the caller tells success from
							// failure only by the "success" extra.
							Intent replyIntent = new Intent();
							replyIntent.putExtra("success", "1");
							replyIntent.putExtra("data", jsonData.toString());
							setResult(RESULT_OK, replyIntent);
							finish();
					}


				} catch (JSONException e) {

					e.printStackTrace();
				}
			}


			// Runs on network or conversion errors. Unlike the null-body path, it also clears the
			// stored API key and license flag before reporting success "0".
			public void onFailure(Call<ProcessDataResponseEnvelope> call, Throwable t) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Utility.setLicenseKeyIDCheck("false");
				Utility.setApiKey("");

				Intent replyIntent = new Intent();
				replyIntent.putExtra("success", "0");
				setResult(RESULT_OK, replyIntent);
				finish();

			}
		});
	}

	private void callRemoveDeviceRequest() {

		if (!progressDialog.isShowing()) {
			progressDialog.setMessage("Please wait ...");
			progressDialog.show();
		}
		String idcheckbaseurl = ApiURL.BASE_URL_ID_CHECK;
		// A bare host name, as the ID check uses it, stands for that host's service URL.
		if (!idcheckbaseurl.contains("&&")) idcheckbaseurl = "https://" + idcheckbaseurl + "/IDCheckWS/IDCheckWS.asmx&&" + idcheckbaseurl;
		// split takes a regular expression, and the escaped ampersands match the literal "&&".
		// Because split drops trailing empty parts, a configured value containing "&&" needs text
		// after it for index 1 to exist.
		String[] splitbarurl = idcheckbaseurl.split("\\&\\&");

		idcheckbaseurl = splitbarurl[0];
		String secondUrlPart = splitbarurl[1];
		String baseURL = idcheckbaseurl.substring(0, idcheckbaseurl.lastIndexOf("/") + 1);
		String pathURL = idcheckbaseurl.substring(idcheckbaseurl.lastIndexOf("/") + 1);

		ApiInterface apiInterface;
		apiInterface = APIFactory.getInstanceVenueInformation(ApiInterface.class, baseURL);
		RemoveDeviceEnvolope removeDeviceEnvolope = new RemoveDeviceEnvolope();
		RemoveDeviceBody removeDeviceBody = new RemoveDeviceBody();
		RemoveDeviceRequest removeDeviceRequest = new RemoveDeviceRequest();
		// Credentials come from Utility.getUserInfo and are decoded through Utility.decodeString;
		// the "" + prefix turns a null into the text "null" rather than leaving the field null.
		removeDeviceRequest.setAuserName("" + Utility.decodeString(Utility.getUserInfo("username")));
		removeDeviceRequest.setBpassword("" + Utility.decodeString(Utility.getUserInfo("password")));
		removeDeviceRequest.setcDeviceId("" + unique_id);
		removeDeviceRequest.setdApplicationIdentifier("" + appID);
		removeDeviceBody.setRemoveDeviceRequest(removeDeviceRequest);
		removeDeviceEnvolope.setRemoveDeviceBody(removeDeviceBody);
		Call<RemoveDeviceResponseEnvelope> call = apiInterface.requestStateInfo(pathURL, removeDeviceEnvolope);
		call.enqueue(new Callback<RemoveDeviceResponseEnvelope>() {
			@Override
			public void onResponse(Call<RemoveDeviceResponseEnvelope> call, Response<RemoveDeviceResponseEnvelope> response) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Only a 200 status reads the body. Success clears the stored license flag and API
				// key, then reports "1". A false result or any other status reports "0" and leaves
				// the stored values as they were.
				if (response.code() == 200) {
					if (response.body().getRemoveDeviceResponseBody().getRemoveDeviceResponse().isRemoveDevicesResult()) {
						Utility.setLicenseKeyIDCheck("false");
						Utility.setApiKey("");

						Intent replyIntent = new Intent();
						replyIntent.putExtra("success", "1");
						setResult(RESULT_OK, replyIntent);
						finish();

					} else {
						Intent replyIntent = new Intent();
						replyIntent.putExtra("success", "0");
						setResult(RESULT_OK, replyIntent);
						finish();
					}
				} else {
					Intent replyIntent = new Intent();
					replyIntent.putExtra("success", "0");
					setResult(RESULT_OK, replyIntent);
					finish();
				}
			}

			@Override
			public void onFailure(Call<RemoveDeviceResponseEnvelope> call, Throwable t) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A transport failure reports "0" without touching the stored license flag or API
				// key.
				Intent replyIntent = new Intent();
				replyIntent.putExtra("success", "0");
				setResult(RESULT_OK, replyIntent);
				finish();

			}
		});


	}

	/**
	 * Sends the card-scan request to the same service URL as the removal request, derived the same
	 * way from ApiURL.BASE_URL_ID_CHECK. It passes the stored credentials, the device id,
	 * mScanData and appID. Unlike the ID check, this path never updates the stored API key or
	 * license flag.
	 */
	private void callCardScanEXRequest() {
		if (!progressDialog.isShowing()) {
			progressDialog.setMessage("Please wait ...");
			progressDialog.show();
		}
		String idcheckbaseurl = ApiURL.BASE_URL_ID_CHECK;
		// A bare host name, as the ID check uses it, stands for that host's service URL.
		if (!idcheckbaseurl.contains("&&")) idcheckbaseurl = "https://" + idcheckbaseurl + "/IDCheckWS/IDCheckWS.asmx&&" + idcheckbaseurl;
		String[] splitbarurl = idcheckbaseurl.split("\\&\\&");

		idcheckbaseurl = splitbarurl[0];
		String secondUrlPart = splitbarurl[1];
		String baseURL = idcheckbaseurl.substring(0, idcheckbaseurl.lastIndexOf("/") + 1);
		String pathURL = idcheckbaseurl.substring(idcheckbaseurl.lastIndexOf("/") + 1);

		ApiInterface apiInterface;
		apiInterface = APIFactory.getInstanceVenueInformation(ApiInterface.class, baseURL);
		CardScanExRequestEnvelop cardScanExRequestEnvelop = new CardScanExRequestEnvelop();
		CardScanExRequestBody cardScanExRequestBody = new CardScanExRequestBody();
		CardScanExRequest cardScanExRequest = new CardScanExRequest();
		cardScanExRequest.setaUserName("" + Utility.decodeString(Utility.getUserInfo("username")));
		cardScanExRequest.setbPassword("" + Utility.decodeString(Utility.getUserInfo("password")));
		cardScanExRequest.setcDeviceId("" + unique_id);
		cardScanExRequest.setdScanData(mScanData);
		cardScanExRequest.seteApplicationIdentifier(appID);
		cardScanExRequestBody.setCardScanExRequest(cardScanExRequest);
		cardScanExRequestEnvelop.setCardScanExRequestBody(cardScanExRequestBody);
		Call<CardScanExResponseEnvelop> call = apiInterface.requestStateInfo(pathURL, cardScanExRequestEnvelop);
		call.enqueue(new Callback<CardScanExResponseEnvelop>() {
			@Override
			public void onResponse(Call<CardScanExResponseEnvelop> call, Response<CardScanExResponseEnvelop> response) {

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// A 500 status reports "0"; only a 200 status builds the JSON result.
				if (response.code() == 500) {

					Intent replyIntent = new Intent();
					replyIntent.putExtra("success", "0");
					setResult(RESULT_OK, replyIntent);
					finish();

				} else if (response.code() == 200) {

					JSONObject jsonData = new JSONObject();
					try {
						// Here Age is put as a string, unlike the numeric Age in the ID-check
						// JSON, so callers that read both shapes must accept either type.
						jsonData.put("Age", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getAge());
						jsonData.put("DateOfBirth", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getDateOfBirth());
						jsonData.put("DriverClass", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getDriverClass());
						if (response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getEndorsements() == null) {
							jsonData.put("Endorsements", "");
						} else {
							jsonData.put("Endorsements", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getEndorsements());
						}
						jsonData.put("ExpirationDate", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getExpirationDate());
						jsonData.put("Expired", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getExpired());
						jsonData.put("EyeColor", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getEyeColor());
						jsonData.put("Gender", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getGender());
						jsonData.put("HeightCentimeters", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getHeightCm());

						JSONObject jsonObjectIDNumber = new JSONObject();
						// DLIDNumberRaw is null-checked in this path, and the jurisdiction key
						// below is "IssuingJurisdictionAbbrv" rather than the ID check's
						// "IssuingJurisdictionCvt".
						jsonObjectIDNumber.put("DLIDNumberFormatted", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getIdNumberFormatted());
						if (response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getIdNumberRaw() == null) {
							jsonObjectIDNumber.put("DLIDNumberRaw", "");
						} else {
							jsonObjectIDNumber.put("DLIDNumberRaw", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getIdNumberRaw());
						}

						jsonObjectIDNumber.put("IssuingJurisdictionAbbrv", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getIssueJurisAbbrv());
						jsonData.put("IDNumber", jsonObjectIDNumber);
						jsonData.put("IssueDate", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getIssueDate());

						JSONObject jsonObjectMailingAddress = new JSONObject();
						jsonObjectMailingAddress.put("Address1", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getAddress1());
						if (response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getAddress2() == null) {
							jsonObjectMailingAddress.put("Address2", "");
						} else {
							jsonObjectMailingAddress.put("Address2", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getAddress2());
						}
						jsonObjectMailingAddress.put("City", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getCity());
						jsonObjectMailingAddress.put("PostalCode", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getPostalCode());
						jsonObjectMailingAddress.put("State", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getState());
						jsonData.put("MailingAddress", jsonObjectMailingAddress);

						JSONObject jsonObjectName = new JSONObject();
						jsonObjectName.put("FirstName", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getFirstName());
						jsonObjectName.put("LastName", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getLastName());
						if (response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getMiddleName() == null) {
							jsonObjectName.put("MiddleName", "");
						} else {
							jsonObjectName.put("MiddleName", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getMiddleName());
						}
						jsonData.put("Name", jsonObjectName);

						if (response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getOrganDonor() == null) {
							jsonData.put("OrganDonor", "");
						} else {
							jsonData.put("OrganDonor", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getOrganDonor());
						}

						JSONObject jsonObjectIDCheckProcessResult = new JSONObject();
						jsonObjectIDCheckProcessResult.put("ExtendedResultCode", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getExtendedResultCode());
						jsonObjectIDCheckProcessResult.put("ProcessResult", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getProcessResult());
						jsonData.put("IDCheckProcessResult", jsonObjectIDCheckProcessResult);

						if (response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getRestrictions() == null) {
							jsonData.put("Restrictions", "");
						} else {
							jsonData.put("Restrictions", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getRestrictions());
						}

						// This JSON has no OCRMatchValue key; only the ID-check result copies the
						// "OCRResult" extra.
						jsonData.put("UniqueID", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getUniqueId());

						if (response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getWeightLbs() == null) {
							jsonData.put("WeightPounds", "");
						} else {
							jsonData.put("WeightPounds", "" + response.body().getCardScanExResponseBody().getCardScanExResponse().getCardScanExResultResponse().getWeightLbs());
						}


						Intent replyIntent = new Intent();
						replyIntent.putExtra("success", "1");
						replyIntent.putExtra("data", jsonData.toString());
						setResult(RESULT_OK, replyIntent);
						finish();

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(Call<CardScanExResponseEnvelop> call, Throwable t) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Intent replyIntent = new Intent();
				replyIntent.putExtra("success", "0");
				setResult(RESULT_OK, replyIntent);
				finish();

			}
		});
	}


	/**
	 * Avoids repeating the maker when the model already begins with it: manufacturer "acme" and
	 * model "X1" give "Acme X1", while "acme" and "acme X1" give "Acme X1" without the maker
	 * twice. startsWith is case-sensitive, so "ACME" and "acme X1" give "ACME acme X1".
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Uppercases the first letter at the start and the first letter after each whitespace
	 * character. A non-letter does not use up that turn, so "9abc def" becomes "9Abc Def". A null
	 * or empty input is returned unchanged.
	 */
	private static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] arr = s.toCharArray();
		boolean capitalizeNext = true;

		String phrase = "";
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase += Character.toUpperCase(c);
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase += c;
		}

		return phrase;
	}

	/**
	 * Reads in chunks of up to 8192 bytes until read returns -1, so the result holds the whole
	 * remaining stream. An empty stream gives an empty array, any IOException propagates to the
	 * caller, and the stream is left open for the caller to close.
	 */
	public static byte[] readFully(InputStream in) throws IOException {
		byte[] buffer = new byte[8192];
		int bytesRead;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		while ((bytesRead = in.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
		return output.toByteArray();
	}


	/**
	 * Rebuilds the list from scratch each time. Any exception, including a null keyStore, is
	 * swallowed, leaving the aliases read up to that point, or an empty list.
	 */
	private void refreshKeys() {
		keyAliases = new ArrayList<>();

		try {
			Enumeration<String> aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				keyAliases.add(aliases.nextElement());
			}
		} catch (Exception ignored) {

		}
	}

	/**
	 * If the alias is absent, generates an RSA pair inside the AndroidKeyStore with a self-signed
	 * certificate. The certificate has a fixed subject and serial number 1 and is valid from now
	 * until one year later. Errors are swallowed, but refreshKeys still runs, so keyAliases
	 * matches whatever the store holds afterwards.
	 */
	public void createNewKeys(String keyName) {
		try {
			if (!keyStore.containsAlias(keyName)) {
				// Create new key if needed
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				// The end date is the start time plus one calendar year, so a key made on Feb 29
				// ends on Feb 28 of the next year.
				end.add(Calendar.YEAR, 1);
				KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(getApplicationContext())
						.setAlias(keyName)
						.setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
						.setSerialNumber(BigInteger.ONE)
						.setStartDate(start.getTime())
						.setEndDate(end.getTime())
						.build();
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
				generator.initialize(spec);
				generator.generateKeyPair();
			}
		} catch (Exception ignored) {

		}

		refreshKeys();

	}

	/**
	 * load(null) must run before the AndroidKeyStore can be queried; if it fails, keyStore may
	 * stay null and the later steps fall into their own catch blocks. The calls run in this order:
	 * the aliases are read, the key is created if absent, and the alias list is read again inside
	 * createNewKeys.
	 */
	private void connectToKeyStore(String keyName) {
		try {
			keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
		} catch (Exception e) {

		}

		refreshKeys();
		createNewKeys(keyName);
		if (keyAliases.size() > 0) {
			keyName = keyAliases.get(0);
		}
	}


	/**
	 * Returns the context stored by the most recent onCreate of any instance, or null if none has
	 * run.
	 */
	public static Context getAppContext() {
		return ScanResultActivity.mContext;
	}
}
