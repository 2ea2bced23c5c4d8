/*
 * Adds an integer OTP, read from the JSON key OTP, to whatever BaseResponse already carries.
 */
package com.zalleno.mobileapp.network.responsepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendOTPResponse extends BaseResponse{

    @SerializedName("OTP")
    @Expose
    private int OTP;

    public int getOTP() {
        return OTP;
    }

    public void setOTP(int OTP) {
        this.OTP = OTP;
    }
}
