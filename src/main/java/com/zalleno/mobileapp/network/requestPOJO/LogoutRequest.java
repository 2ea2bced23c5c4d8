/*
 * Logout body carrying only the username, sent under the JSON key Username.
 */
package com.zalleno.mobileapp.network.requestPOJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogoutRequest {

    @SerializedName("Username")
    @Expose
    private String Username;

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }
}
