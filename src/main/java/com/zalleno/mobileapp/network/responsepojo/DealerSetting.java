/*
 * A name and value pair that Gson reads from the "name" and "value" keys; both are strings and
 * stay null when the reply omits them.
 */
package com.zalleno.mobileapp.network.responsepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One named dealer setting; DealerSettingsResponse keeps the list as the gateway sends it.
 */
public class DealerSetting {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("value")
    @Expose
    private String value;
}
