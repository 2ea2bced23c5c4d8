/*
 * Wraps one RemoveDeviceAnonymousRequest as the tem:RemoveDeviceAnonymous child of soapenv:Body,
 * matching the RemoveDeviceAnonymous SOAPAction overload in ApiInterface.
 */
package com.lanvetec.library.api.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "soapenv:Body", strict = false)
public class RemoveDeviceAnonymousRequestBody {

    @Element(name = "tem:RemoveDeviceAnonymous", required = false)
    private RemoveDeviceAnonymousRequest removeDeviceAnonymousRequest;

    public RemoveDeviceAnonymousRequest getRemoveDeviceAnonymousRequest() {
        return removeDeviceAnonymousRequest;
    }

    public void setRemoveDeviceAnonymousRequest(RemoveDeviceAnonymousRequest removeDeviceAnonymousRequest) {
        this.removeDeviceAnonymousRequest = removeDeviceAnonymousRequest;
    }
}
