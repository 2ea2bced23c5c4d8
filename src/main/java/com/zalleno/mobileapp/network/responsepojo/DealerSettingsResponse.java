/*
 * Maps a reply holding three lists (dealer products, dealer settings and source names) plus the
 * status fields from BaseResponse. Each list stays null when its key is missing from the JSON.
 */
package com.zalleno.mobileapp.network.responsepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DealerSettingsResponse extends BaseResponse {
    @SerializedName("dealerProducts")
    @Expose
    private List<DealerProduct> dealerProducts;
    @SerializedName("dealerSettings")
    @Expose
    private List<DealerSetting> dealerSettings;
    /**
     * Sources arrive as bare strings, so each element of the JSON array must be a string value
     * rather than an object for parsing to succeed.
     */
    @SerializedName("dealerSources")
    @Expose
    private List<String> dealerSources;

    public List<DealerProduct> getDealerProducts() {
        return dealerProducts;
    }

    public List<DealerSetting> getDealerSettings() {
        return dealerSettings;
    }

    public List<String> getDealerSources() {
        return dealerSources;
    }

    public void setDealerProducts(List<DealerProduct> dealerProducts) {
        this.dealerProducts = dealerProducts;
    }

    public void setDealerSettings(List<DealerSetting> dealerSettings) {
        this.dealerSettings = dealerSettings;
    }

    public void setDealerSources(List<String> dealerSources) {
        this.dealerSources = dealerSources;
    }
}
