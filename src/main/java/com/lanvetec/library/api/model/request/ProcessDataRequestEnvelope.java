/*
 * Simple XML serializes this class as the outer element of the ProcessData call; unlike the other
 * request envelopes, it declares only the soap prefix.
 */
package com.lanvetec.library.api.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * Wraps ProcessDataRequestBody as the SOAP envelope.
 * It declares the soap prefix that the body writes literally in its name; ProcessData itself
 * carries its own namespace.
 */
@NamespaceList({
    @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap")
})
@Root(name = "soap:Envelope")
public class ProcessDataRequestEnvelope {

    // The body is not required, so an unset body leaves the envelope without a Body element.
    @Element(name = "soap:Body", required = false)
    private ProcessDataRequestBody processDataRequestBody;

    // Call this before serialization; the body is the only thing the envelope carries.
    public void setProcessDataRequestBody(ProcessDataRequestBody processDataRequestBody) {
        this.processDataRequestBody = processDataRequestBody;
    }
}
