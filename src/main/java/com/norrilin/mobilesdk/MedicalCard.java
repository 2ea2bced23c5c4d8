/*
 * Instances come only from the static factory, which hands the JSON to Gson; the three address
 * fields then drive isEmpty and the getters.
 */
package com.norrilin.mobilesdk;

import com.norrilin.mobilesdk.util.Utils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Holds one medical insurance card result parsed from JSON by Gson; each key maps to the field
 * named in its SerializedName.
 */
public class MedicalCard extends Card {
	private static final String TAG = MedicalCard.class.getName();

	@SerializedName("City")
	private String city;

	@SerializedName("State")
	private String state;

	@SerializedName("Zip")
	private String zip;

	/**
	 * Logs the whole reply, then lets Gson fill the fields. Gson returns null for a null or empty
	 * string and throws JsonSyntaxException on malformed text.
	 */
	public static MedicalCard NorrilinMedicalCardWithJson(String sResult) {
		Utils.logMessage(TAG, "public static MedicalCard NorrilinMedicalCardWithJson(String sResult)");
		Utils.logMessage(TAG, "sResult=" + sResult);
		Gson gson = new Gson();
		return gson.fromJson(sResult, MedicalCard.class);
	}

	/**
	 * Empty when the reply carried none of the address fields.
	 */
	@Override
	public boolean isEmpty()
	{
		// For example, city "", state null and zip "" is empty, while a zip on its own makes the
		// card non-empty.
		return (city == null || city.isEmpty()) && (state == null || state.isEmpty()) && (zip == null || zip.isEmpty());
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zip;
	}
}
