/*
 * Holds the boolean outcome of an add-device reply; a missing AddDeviceResult element leaves the
 * primitive field false, the same as an explicit false.
 */
package com.lanvetec.library.api.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AddDeviceResponse", strict = false)
public class AddDeviceResponce {
    @Element(name = "AddDeviceResult", required = false)
    private boolean AddDeviceResult;

    public boolean isAddDeviceResult() {
        return AddDeviceResult;
    }

    public void setAddDeviceResult(boolean addDeviceResult) {
        AddDeviceResult = addDeviceResult;
    }
}
