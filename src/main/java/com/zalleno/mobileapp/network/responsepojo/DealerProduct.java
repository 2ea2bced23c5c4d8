/*
 * Maps one entry of the dealerProducts array in DealerSettingsResponse: a numeric productId, a
 * name, and start and end dates kept as raw strings.
 */
package com.zalleno.mobileapp.network.responsepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DealerProduct {
    /**
     * endDate and startDate are plain text. Nothing here parses them or checks that the start
     * comes before the end.
     */
    @SerializedName("endDate")
    @Expose
    private String endDate;
    /**
     * Reads 0 when the key is absent.
     */
    @SerializedName("productId")
    @Expose
    private int productId;
    @SerializedName("productName")
    @Expose
    private String productName;
    @SerializedName("startDate")
    @Expose
    private String startDate;

    public String getEndDate() {
        return endDate;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

}
