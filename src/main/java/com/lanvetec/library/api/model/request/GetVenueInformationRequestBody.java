/*
 * Wraps one GetVenueInformationRequest as the tem:GetVenueInformation child of soapenv:Body; if it
 * is left null, only the empty body element is written.
 */
package com.lanvetec.library.api.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "soapenv:Body",strict = false)
public class GetVenueInformationRequestBody {

    @Element(name = "tem:GetVenueInformation",required = false)
    private GetVenueInformationRequest getVenueInformationRequest;

    public GetVenueInformationRequest getGetVenueInformationRequest() {
        return getVenueInformationRequest;
    }

    public void setGetVenueInformationRequest(GetVenueInformationRequest getVenueInformationRequest) {
        this.getVenueInformationRequest = getVenueInformationRequest;
    }
}
