/*
 * Wraps one CustomerRequest under the JSON key Customer to form the body of addCustomer.
 */
package com.zalleno.mobileapp.network.requestPOJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddCustomerRequest {

    /**
     * Under Gson's default settings a null customer is left out, so the body goes out as an empty
     * object.
     */
    @SerializedName("Customer")
    @Expose
    private CustomerRequest customerRequest;

    public CustomerRequest getCustomerRequest() {
        return customerRequest;
    }

    public void setCustomerRequest(CustomerRequest customerRequest) {
        this.customerRequest = customerRequest;
    }



}
