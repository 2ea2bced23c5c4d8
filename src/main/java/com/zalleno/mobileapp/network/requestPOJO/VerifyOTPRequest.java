/*
 * Body for verifyOTP: the one-time code to check, where it came from, and the username.
 */
package com.zalleno.mobileapp.network.requestPOJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyOTPRequest {


    /**
     * OTP is a boxed Integer, so it may be null, and a code entered as 012345 is sent as 12345
     * with its leading zero lost.
     */
    @SerializedName("OTP")
    @Expose
    private Integer otp;

    /**
     * OtpSource is free text; the values it accepts are not defined here.
     */
    @SerializedName("OtpSource")
    @Expose
    private String otpSource;


    @SerializedName("Username")
    @Expose
    private String username;

    public Integer getOtp() {
        return otp;
    }

    public String getOtpSource() {
        return otpSource;
    }

    public String getUsername() {
        return username;
    }

    public void setOtp(Integer otp) {
        this.otp = otp;
    }

    public void setOtpSource(String otpSource) {
        this.otpSource = otpSource;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
