/*
 * Extends BaseResponse with the "customers" array, which Gson reads into a list of
 * CustomerResponse; the list is null when the key is absent.
 */
package com.zalleno.mobileapp.network.responsepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchCustomerResponse extends BaseResponse {

    @SerializedName("customers")
    @Expose
    private List<CustomerResponse> customers;
}
