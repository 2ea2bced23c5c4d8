/*
 * Body for sendOTP: it names the user and chooses whether the code goes to an email address, to a
 * phone number, or to both.
 */
package com.zalleno.mobileapp.network.requestPOJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendOTPRequest {


    @SerializedName("EmailAddressToVerify")
    @Expose
    private String emailAddressToVerify;

    @SerializedName("PhoneNumberToVerify")
    @Expose
    private String phoneNumberToVerify;

    /**
     * Both flags start false, and nothing here requires either one to be true or the matching
     * address to be set. For example, sendOtpToPhone true with a null phoneNumberToVerify goes out
     * with the flag but, under Gson defaults, with no number.
     */
    @SerializedName("SendOtpToEmail")
    @Expose
    private boolean sendOtpToEmail;

    @SerializedName("SendOtpToPhone")
    @Expose
    private boolean sendOtpToPhone;

    @SerializedName("Username")
    @Expose
    private String username;

    public String getEmailAddressToVerify() {
        return emailAddressToVerify;
    }

    public String getPhoneNumberToVerify() {
        return phoneNumberToVerify;
    }

    public boolean getSendOtpToEmail() {
        return sendOtpToEmail;
    }

    public boolean getSendOtpToPhone() {
        return sendOtpToPhone;
    }

    public String getUsername() {
        return username;
    }

    public void setEmailAddressToVerify(String emailAddressToVerify) {
        this.emailAddressToVerify = emailAddressToVerify;
    }

    public void setPhoneNumberToVerify(String phoneNumberToVerify) {
        this.phoneNumberToVerify = phoneNumberToVerify;
    }

    public void setSendOtpToEmail(boolean sendOtpToEmail) {
        this.sendOtpToEmail = sendOtpToEmail;
    }

    public void setSendOtpToPhone(boolean sendOtpToPhone) {
        this.sendOtpToPhone = sendOtpToPhone;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
