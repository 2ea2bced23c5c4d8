/*
 * Holds the six ID check arguments for the ProcessData call sent through the Host-taking overload
 * in ApiInterface. Unlike the other request classes, its element names have no prefix and its
 * namespace comes from @Namespace, not from a name prefix. ProcessDataRequestBody nests it under
 * soap:Body.
 */
package com.lanvetec.library.api.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "ProcessData", strict = false)
@Namespace(reference = "http://idcheck.example/IDCheckWS")
public class ProcessDataRequest {

    @Element(name = "apiKey", required = false)
    private String apiKey;          //ApiKey Name for ID Check

    @Element(name = "locationID", required = false)
    private String locationID;      //Location ID Name for ID Check

    @Element(name = "clientID", required = false)
    private String clientID;        //Client ID Name for ID Check

    @Element(name = "deviceID", required = false)
    private String deviceID;        //Device ID Name for ID Check

    @Element(name = "deviceType", required = false)
    private String deviceType;      //Device Type Name for ID Check

    /**
     * Stored and written exactly as given; nothing in this class encodes the data, so callers pass
     * text that is already Base64.
     */
    @Element(name = "base64Data", required = false)
    private String base64Data;      //Base 64 Data Name for ID Check

    public String getApiKey() {
        return apiKey;
    }

    public String getBlocationID() {
        return locationID;
    }

    public String getCclientID() {
        return clientID;
    }

    public String getDdeviceID() {
        return deviceID;
    }

    public String getEdeviceType() {
        return deviceType;
    }

    public String getFbase64Data() {
        return base64Data;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setBlocationID(String locationID) {
        this.locationID = locationID;
    }

    public void setCclientID(String clientID) {
        this.clientID = clientID;
    }

    public void setDdeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setEdeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFbase64Data(String base64Data) {
        this.base64Data = base64Data;
    }
}
