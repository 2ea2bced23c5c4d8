/*
 * Adds to BaseResponse the customerId that Gson reads from the reply's "customerId" key; the value
 * stays 0 when the key is absent.
 */
package com.zalleno.mobileapp.network.responsepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddCustomerResponse extends BaseResponse {

    @SerializedName("customerId")
    @Expose
    private int customerId;

    public int getCustomerId() {
        return customerId;
    }
}
