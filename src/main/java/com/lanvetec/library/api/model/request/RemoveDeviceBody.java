/*
 * Wraps one RemoveDeviceRequest as the tem:RemoveDevice child of soapenv:Body, the credentialed
 * counterpart of RemoveDeviceAnonymousRequestBody.
 */
package com.lanvetec.library.api.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "soapenv:Body", strict = false)
public class RemoveDeviceBody {

    @Element(name = "tem:RemoveDevice", required = false)
    private RemoveDeviceRequest removeDeviceRequest;

    public RemoveDeviceRequest getRemoveDeviceRequest() {
        return removeDeviceRequest;
    }

    public void setRemoveDeviceRequest(RemoveDeviceRequest removeDeviceRequest) {
        this.removeDeviceRequest = removeDeviceRequest;
    }
}
