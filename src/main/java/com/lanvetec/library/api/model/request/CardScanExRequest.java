/*
 * Carries the CardScanEx arguments: credentials, device and application identifiers, plus the scan
 * text. CardScanExRequestBody nests it under soapenv:Body. strict = false lets unknown elements be
 * skipped when the class is read back. required = false lets any null field be omitted when the
 * class is written.
 */
package com.lanvetec.library.api.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "tem:CardScanEx",strict = false)
public class CardScanExRequest {

    @Element(name = "tem:username", required = false)
    private String userName;            //user name for authentication.

    @Element(name = "tem:password", required = false)
    private String password;            //password for authentication

    @Element(name = "tem:deviceId", required = false)
    private String deviceId;            //device identifier

    /**
     * Written as element text, so characters such as < and & are escaped by the XML writer; no
     * other encoding is applied here.
     */
    @Element(name = "tem:scanData", required = false)
    private String scanData;            //scan Data

    @Element(name = "tem:applicationIdentifier", required = false)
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

    public String getdScanData() {
        return scanData;
    }

    public String geteApplicationIdentifier() {
        return applicationIdentifier;
    }

    public void setaUserName(String userName) {
        this.userName = userName;
    }

    public void setbPassword(String password) {
        this.password = password;
    }

    public void setcDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setdScanData(String scanData) {
        this.scanData = scanData;
    }

    public void seteApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }
}
