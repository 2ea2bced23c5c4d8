/*
 * Middle layer of the add-device reply: the envelope's Body maps here and its AddDeviceResponse
 * child maps to AddDeviceResponce. The root is non-strict, so other children of the body are
 * skipped.
 */
package com.lanvetec.library.api.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "s:Body", strict = false)
@Namespace(reference = "http://tempuri.org/", prefix = "xmlns")
public class AddDeviceResponceBody {
    /**
     * Null when the reply carries no AddDeviceResponse element.
     */
    @Element(name = "AddDeviceResponse", required = false)
    private AddDeviceResponce addDeviceResponce;

    public AddDeviceResponce getAddDeviceResponce() {
        return addDeviceResponce;
    }

    public void setAddDeviceResponce(AddDeviceResponce addDeviceResponce) {
        this.addDeviceResponce = addDeviceResponce;
    }
}
