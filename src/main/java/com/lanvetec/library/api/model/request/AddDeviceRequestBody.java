/*
 * Wraps one AddDeviceRequest as the tem:AddDevice child of soapenv:Body; when it is nested, this
 * @Element name is written rather than that class's @Root name.
 */
package com.lanvetec.library.api.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "soapenv:Body", strict = false)
public class AddDeviceRequestBody {

    @Element(name = "tem:AddDevice",required = false)
    private AddDeviceRequest addDeviceRequest;

    public AddDeviceRequest getAddDeviceRequest() {
        return addDeviceRequest;
    }

    public void setAddDeviceRequest(AddDeviceRequest addDeviceRequest) {
        this.addDeviceRequest = addDeviceRequest;
    }
}
