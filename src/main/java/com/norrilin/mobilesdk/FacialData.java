/*
 * Turns a facial-match JSON response into an object with org.json, reading the match flag,
 * transaction id and confidence rating by key while the liveliness flag comes from the AppContext
 * singleton rather than the response. Parsing stops at the first missing or mistyped key and only
 * logs the error, leaving that field and the later ones null.
 */
package com.norrilin.mobilesdk;

import com.norrilin.mobilesdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FacialData extends Card {

    private static final String logTag = FacialData.class.getName();
    public Boolean facialMatch;
    public Boolean faceLivelinessDetection;
    public String transactionId;
    public String facialMatchConfidenceRating;

    public static FacialData NorrilinFacialDataWithJson(String sResult)
    {
        Utils.logMessage(logTag, "public static FacialData NorrilinFacialDataWithJson(String sResult)");
        Utils.logMessage(logTag, "sResult=" + sResult);

        FacialData norrilinFacialData = new FacialData();
        JSONObject json;
        try {
            json = new JSONObject(sResult);
            // getBoolean throws if FacialMatch is absent, so facialMatch stays null and isEmpty
            // reports true.
            norrilinFacialData.facialMatch = json.getBoolean("FacialMatch");
            norrilinFacialData.faceLivelinessDetection = AppContext.getInstance().getFaceLivelinessDetection();
            norrilinFacialData.transactionId = json.getString("TransactionId");
            norrilinFacialData.facialMatchConfidenceRating = json.getString("FacialMatchConfidenceRating");
        } catch (JSONException e) {
            Utils.logMessage(logTag, e.getMessage());
        }

        return norrilinFacialData;
    }

    public boolean getFacialMatch(){
        return facialMatch != null && facialMatch;
    }

    public Boolean getFaceLivelinessDetection()
    {
        return faceLivelinessDetection;
    }

    /**
     * A missing rating reads as the string "0".
     */
    public String getFacialMatchConfidenceRating(){
        if (facialMatchConfidenceRating != null) {
            return facialMatchConfidenceRating;
        } else {
            return "0";
        }
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    @Override
    public boolean isEmpty() {
        return facialMatch == null;
    }
}
