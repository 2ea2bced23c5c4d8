/*
 * Gson fills the description and the numeric documentType from the keys of the same names; a
 * missing key leaves null or 0.
 */
package com.zalleno.mobileapp.network.responsepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One document type the dealer may upload, as GetAuthorizedDocs lists it.
 */
public class AuthorizedDoc {

    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("documentType")
    @Expose
    private int documentType;
}
