/*
 * Holds the five string arguments of the AddDevice call; AddDeviceRequestBody carries it as its
 * one child. Simple XML writes the annotated fields, not the accessors, so the lettered accessor
 * names never reach the XML. Every element is optional, so a field left null is simply not written
 * and does not stop serialization.
 */
package com.lanvetec.library.api.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "tem:AddDevice",strict = false)
public class AddDeviceRequest {
    @Element(name = "tem:username",required = false)
    private String userName;            //user name for authentication.

    @Element(name = "tem:password",required = false)
    private String password;            //password for authentication

    @Element(name = "tem:deviceId",required = false)
    private String deviceId;            //device identifier

    @Element(name = "tem:deviceName",required = false)
    private String deviceName;          //name of the device you provided

    @Element(name = "tem:applicationIdentifier",required = false)
    private String applicationIdentifier;//unique application identifier

    public String getaUserName() {
        return userName;
    }

    public String getbPassword() {
        return password;
    }

    public String getcDeviceId() {
        return deviceId;
    }

    public String getcDeviceName() {
        return deviceName;
    }

    public String getdApplicationIdentifier() {
        return applicationIdentifier;
    }

    public void setaUserName(String userName) {
        this.userName = userName;
    }

    public void setbPassword(String password) {
        this.password = password;
    }

    /**
     * setcDeviceId and setcDeviceName share the c letter, but each writes its own field.
     */
    public void setcDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setcDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setdApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }
}
