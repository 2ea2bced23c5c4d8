/*
 * Sits between RemoveDeviceResponseEnvelope and RemoveDeviceResponse, and Simple XML fills it
 * while reading the RemoveDevice reply.
 */
package com.lanvetec.library.api.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Middle layer of the RemoveDevice reply. With strict = false, other children of the body are
 * ignored.
 */
@Root(name = "s:Body", strict = false)
@Namespace(reference = "http://tempuri.org/", prefix = "xmlns")
public class RemoveDeviceResponseBody {
    /**
     * Stays null when the body has no RemoveDeviceResponse element.
     */
    @Element(name = "RemoveDeviceResponse", required = false)
    private RemoveDeviceResponse removeDeviceResponse;

    /**
     * To reach the result, a caller goes from the envelope to the body to the response, and must
     * check each of the first two getters for null.
     */
    public RemoveDeviceResponse getRemoveDeviceResponse() {
        return removeDeviceResponse;
    }
}
