/*
 * Outer layer of the RemoveDevice reply as Simple XML reads it; the outcome is reached through
 * getRemoveDeviceResponseBody, then getRemoveDeviceResponse, then isRemoveDevicesResult.
 */
package com.lanvetec.library.api.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * Root of the RemoveDevice reply. It has no strict = false, so unknown envelope children make the
 * read fail.
 */
@NamespaceList({
    @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "xmlns")
})
@Root(name = "s:Envelope")
public class RemoveDeviceResponseEnvelope {
    // Stays null if the reply has no Body element.
    @Element(name = "Body", required = false)
    private RemoveDeviceResponseBody removeDeviceResponseBody;

    // Returns null when the reply has no Body element, before any result can be read.
    public RemoveDeviceResponseBody getRemoveDeviceResponseBody() {
        return removeDeviceResponseBody;
    }
}
