/*
 * Carries a single DealerId, which the service sends both to fetch authorized documents and to
 * fetch dealer settings.
 */
package com.zalleno.mobileapp.network.requestPOJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthorizedDocumentRequest {

    @SerializedName("DealerId")
    @Expose
    int DealerId;

    public int getDealerId() {
        return DealerId;
    }

    public void setDealerId(int dealerId) {
        DealerId = dealerId;
    }
}
