/*
 * Carries just the device and application identifiers for RemoveDeviceAnonymous, with no user name
 * or password. RemoveDeviceAnonymousRequestBody nests it under soapenv:Body, and a null field is
 * left out of the XML.
 */
package com.lanvetec.library.api.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "tem:RemoveDeviceAnonymous", strict = false)
public class RemoveDeviceAnonymousRequest {

    @Element(name = "tem:deviceId", required = false)
    private String deviceId;            //deviceId you provided.

    @Element(name = "tem:applicationIdentifier", required = false)
    private String applicationIdentifier;   //unique application identifier

    public String getaDeviceId() {
        return deviceId;
    }

    public String getbApplicationIdentifier() {
        return applicationIdentifier;
    }

    public void setaDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setbApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }
}
