/*
 * Innermost layer of the RemoveDevice reply, carrying only its boolean result.
 */
package com.lanvetec.library.api.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict = false, other children of RemoveDeviceResponse do not make the read fail.
 */
@Root(name = "RemoveDeviceResponse", strict = false)
public class RemoveDeviceResponse {
    /**
     * Primitive boolean, so a reply missing RemoveDeviceResult reads as false, the same as an
     * explicit false.
     */
    @Element(name = "RemoveDeviceResult", required = false)
    private boolean RemoveDeviceResult;

    public boolean isRemoveDevicesResult() {
        return RemoveDeviceResult;
    }
}
