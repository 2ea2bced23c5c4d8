package com.lanvetec.library.api.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Middle layer of the RemoveDeviceAnonymous reply. With strict = false, other children of the body
 * are ignored.
 */
@Root(name = "s:Body", strict = false)
@Namespace(reference = "http://tempuri.org/", prefix = "xmlns")
public class RemoveDeviceAnonymousResponceBody {
    // Stays null when the body has no RemoveDeviceAnonymousResponse element.
    @Element(name = "RemoveDeviceAnonymousResponse", required = false)
    private RemoveDeviceAnonymousResponce removeDeviceAnonymousResponce;
}
