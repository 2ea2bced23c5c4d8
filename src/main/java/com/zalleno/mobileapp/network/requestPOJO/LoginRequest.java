/*
 * Login body pairing a username with a client secret, sent under the JSON keys Username and
 * ClientSecret.
 */
package com.zalleno.mobileapp.network.requestPOJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    /**
     * The secret is kept as a plain String and is returned unchanged by its getter.
     */
    @SerializedName("ClientSecret")
    @Expose
    private String ClientSecret;

    @SerializedName("Username")
    @Expose
    private String Username;

    public String getClientSecret() {
        return ClientSecret;
    }

    public String getUsername() {
        return Username;
    }

    public void setClientSecret(String clientSecret) {
        ClientSecret = clientSecret;
    }

    public void setUsername(String username) {
        Username = username;
    }
}
