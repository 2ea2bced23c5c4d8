/*
 * Simple XML serializes this class as the outermost element of the GetVenueInformation call, with
 * both prefix declarations placed on the root.
 */
package com.lanvetec.library.api.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * Wraps GetVenueInformationRequestBody as the SOAP envelope.
 * It declares the soapenv and tem prefixes that the body and request classes write literally in
 * their element names.
 */
@NamespaceList({
    @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soapenv"),
    @Namespace(reference = "http://tempuri.org/", prefix = "tem")
})
@Root(name = "soapenv:Envelope")
public class GetVenueInformationRequestEnvelop {

    // While this field is null, Simple XML leaves out the Body element, since it is not required,
    // and writes an empty envelope.
    @Element(name = "soapenv:Body", required = false)
    private GetVenueInformationRequestBody getVenueInformationRequestBody;
}
