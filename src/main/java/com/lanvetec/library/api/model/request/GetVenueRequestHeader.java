/*
 * Maps an empty soapenv:Body root; serializing it writes an element without children.
 */
package com.lanvetec.library.api.model.request;

import org.simpleframework.xml.Root;

@Root(name = "soapenv:Body", strict = false)
public class GetVenueRequestHeader {
}
