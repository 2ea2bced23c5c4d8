/*
 * Holds a server reply that carries a list of AuthorizedDoc entries under the key authorizedDocs,
 * along with the status fields inherited from BaseResponse.
 */
package com.zalleno.mobileapp.network.responsepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuthorizedDocumentResponse extends BaseResponse {
    @SerializedName("authorizedDocs")
    @Expose
    private List<AuthorizedDoc> authorizedDocs;

    public List<AuthorizedDoc> getAuthorizedDocs() {
        return authorizedDocs;
    }

    public void setAuthorizedDocs(List<AuthorizedDoc> authorizedDocs) {
        this.authorizedDocs = authorizedDocs;
    }
}
