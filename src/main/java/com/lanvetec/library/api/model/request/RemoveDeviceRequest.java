/*
 * Holds the RemoveDevice arguments: the same user name, password and application identifier
 * elements as AddDeviceRequest, plus the device id, but no device name. RemoveDeviceBody nests it
 * under soapenv:Body.
 */
package com.lanvetec.library.api.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "tem:RemoveDevice",strict = false)
public class RemoveDeviceRequest {

    @Element(name = "tem:username",required = false)
    private String userName;        //user name for authentication.

    @Element(name = "tem:password",required = false)
    private String password;        //password for authentication

    @Element(name = "tem:deviceId",required = false)
    private String deviceId;        //deviceId you provided in RemoveDevice.

    @Element(name = "tem:applicationIdentifier",required = false)
    private String applicationIdentifier;   //unique application identifier

    /**
     * Accessor capitalisation is mixed (Auser, Bpassword, cDeviceId), so callers must match each
     * name exactly; the XML names come from the annotations.
     */
    public String getAuserName() {
        return userName;
    }

    public String getBpassword() {
        return password;
    }

    public String getcDeviceId() {
        return deviceId;
    }

    public String getdApplicationIdentifier() {
        return applicationIdentifier;
    }

    public void setAuserName(String userName) {
        this.userName = userName;
    }

    public void setBpassword(String password) {
        this.password = password;
    }

    public void setcDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setdApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

}
