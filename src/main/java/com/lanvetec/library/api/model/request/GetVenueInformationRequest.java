/*
 * Holds only credentials and the application identifier for GetVenueInformation, with no device
 * field. GetVenueInformationRequestBody nests it under soapenv:Body. Null fields are left out of
 * the XML.
 */
package com.lanvetec.library.api.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "tem:GetVenueInformation",strict = false)
public class GetVenueInformationRequest {

    @Element(name = "tem:username",required = false)
    private String userName;                //user name for authentication.

    @Element(name = "tem:password",required = false)
    private String password;                //password for authentication

    @Element(name = "tem:applicationIdentifier",required = false)
    private String applicationIdentifier;   //unique application identifier

    /**
     * The capitalised letter prefixes affect only Java callers; the XML names come from the field
     * annotations above.
     */
    public String getAuserName() {
        return userName;
    }

    public String getBpassword() {
        return password;
    }

    public String getCapplicationIdentifier() {
        return applicationIdentifier;
    }

    public void setAuserName(String userName) {
        this.userName = userName;
    }

    public void setBpassword(String password) {
        this.password = password;
    }

    public void setCapplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }
}
