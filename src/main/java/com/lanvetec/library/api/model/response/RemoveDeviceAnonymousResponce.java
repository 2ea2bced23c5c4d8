/*
 * Holds the boolean outcome of an anonymous device-removal reply; the root is non-strict, so other
 * children of the response element are ignored.
 */
package com.lanvetec.library.api.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "RemoveDeviceAnonymousResponse", strict = false)
public class RemoveDeviceAnonymousResponce {
    /**
     * A primitive boolean, so a missing element leaves false, the same as an explicit false.
     */
    @Element(name = "RemoveDeviceAnonymousResult", required = false)
    private boolean RemoveDeviceAnonymousResult;

    public boolean isRemoveDeviceAnonymousResult() {
        return RemoveDeviceAnonymousResult;
    }

    public void setRemoveDeviceAnonymousResult(boolean removeDeviceAnonymousResult) {
        RemoveDeviceAnonymousResult = removeDeviceAnonymousResult;
    }
}
