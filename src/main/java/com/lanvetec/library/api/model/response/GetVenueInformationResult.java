/*
 * Holds the single emailConfirmed flag from a venue-information reply; other elements are ignored
 * because the root is non-strict.
 */
package com.lanvetec.library.api.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@NamespaceList({
        @Namespace(reference = "http://schemas.datacontract.org/2004/07/WebService", prefix = "xmlns"),
        @Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "xmlns")
})
@Root(name = "GetVenueInformationResult", strict = false)
public class GetVenueInformationResult {
    // A primitive boolean, so a missing element leaves false and absence cannot be told apart from
    // an explicit false; text other than true, in any case, also reads as false.
    @Element(name = "emailConfirmed", required = false)
    private boolean emailConfirmed;

    public boolean isEmailConfirmed() {
        return emailConfirmed;
    }

    public void setEmailConfirmed(boolean emailConfirmed) {
        this.emailConfirmed = emailConfirmed;
    }
}
