/*
 * Extends BaseResponse with the security token string from the "securityToken" key, which is null
 * if the reply omits it.
 */
package com.zalleno.mobileapp.network.responsepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceTokenResponse extends BaseResponse {

    @SerializedName("securityToken")
    @Expose
    private String securityToken;

    public String getSecurityToken() {
        return securityToken;
    }
}
