/*
 * Wraps the venue-information result inside the venue reply body. GetVenueResponceBody holds this
 * object, and its getter hands back the GetVenueInformationResult, or null if that element is
 * missing.
 */
package com.lanvetec.library.api.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "GetVenueInformationResponse", strict = false)
@Namespace(reference = "http://tempuri.org/", prefix = "xmlns")
public class GetVenueInformationResponse {
    /**
     * Matched by the annotation name; the getter is spelled getGetVenueInformationResult because
     * the field itself starts with get.
     */
    @Element(name = "GetVenueInformationResult", required = false)
    private GetVenueInformationResult getVenueInformationResult;

    public GetVenueInformationResult getGetVenueInformationResult() {
        return getVenueInformationResult;
    }

    public void setGetVenueInformationResult(GetVenueInformationResult getVenueInformationResult) {
        this.getVenueInformationResult = getVenueInformationResult;
    }
}
