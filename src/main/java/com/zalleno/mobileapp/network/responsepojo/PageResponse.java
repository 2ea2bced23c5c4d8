/*
 * Holds a page response decoded by Gson: the JSON keys document, documentId and pageId map onto
 * three private fields, read and written through plain getters and setters.
 */
package com.zalleno.mobileapp.network.responsepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageResponse {
    @SerializedName("document")
    @Expose
    private String document;

    /**
     * A key missing from the JSON leaves this and pageId at 0, and document at null.
     */
    @SerializedName("documentId")
    @Expose
    private int documentId;

    @SerializedName("pageId")
    @Expose
    private int pageId;

    public String getDocument() {
        return document;
    }

    public int getDocumentId() {
        return documentId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }
}
