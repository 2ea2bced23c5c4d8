/*
 * Body layer of the venue reply, linking GetVenueResponceEnvelop to GetVenueInformationResponse;
 * unknown children are skipped because the root is non-strict.
 */
package com.lanvetec.library.api.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "s:Body", strict = false)
public class GetVenueResponceBody {
    /**
     * Null when the body holds no GetVenueInformationResponse element.
     */
    @Element(name = "GetVenueInformationResponse", required = false)
    private GetVenueInformationResponse getVenueInformationResponse;

    public GetVenueInformationResponse getGetVenueInformationResponse() {
        return getVenueInformationResponse;
    }

    public void setGetVenueInformationResponse(GetVenueInformationResponse getVenueInformationResponse) {
        this.getVenueInformationResponse = getVenueInformationResponse;
    }
}
