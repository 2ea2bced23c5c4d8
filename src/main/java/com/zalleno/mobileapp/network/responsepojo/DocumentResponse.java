/*
 * Maps one document entry, as found in the documents list of CustomerResponse. It holds the owning
 * customerId, a type, a description, an added date and a list of PageResponse pages. The pairs
 * dateAdded/dateAddedStr and documentType/documentTypeStr are read from separate JSON keys, and
 * nothing here derives one member of a pair from the other.
 */
package com.zalleno.mobileapp.network.responsepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DocumentResponse {

    /**
     * An int, so it reads 0 when the key is absent, the same as an explicit zero.
     */
    @SerializedName("customerId")
    @Expose
    private int customerId;
    @SerializedName("dateAdded")
    @Expose
    private String dateAdded;
    @SerializedName("dateAddedStr")
    @Expose
    private String dateAddedStr;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Held as a single String exactly as received; this class does not decode or interpret its
     * content.
     */
    @SerializedName("document")
    @Expose
    private String document;
    @SerializedName("documentId")
    @Expose
    private int documentId;
    @SerializedName("documentType")
    @Expose
    private String documentType;
    @SerializedName("documentTypeStr")
    @Expose
    private String documentTypeStr;
    /**
     * Each element becomes a PageResponse. Null means there was no pages key, while an empty list
     * means an empty array.
     */
    @SerializedName("pages")
    @Expose
    private List<PageResponse> pages;

    public int getCustomerId() {
        return customerId;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getDateAddedStr() {
        return dateAddedStr;
    }

    public String getDescription() {
        return description;
    }

    public String getDocument() {
        return document;
    }

    public int getDocumentId() {
        return documentId;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getDocumentTypeStr() {
        return documentTypeStr;
    }

    /**
     * Returns the stored list itself, so a caller that edits it edits this document's pages.
     */
    public List<PageResponse> getPages() {
        return pages;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDateAddedStr(String dateAddedStr) {
        this.dateAddedStr = dateAddedStr;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setDocumentTypeStr(String documentTypeStr) {
        this.documentTypeStr = documentTypeStr;
    }

    public void setPages(List<PageResponse> pages) {
        this.pages = pages;
    }
}
