/*
 * Uses the soap:Body prefix, unlike the soapenv:Body of the other body classes, and nests one
 * ProcessDataRequest whose own @Namespace supplies the inner namespace.
 */
package com.lanvetec.library.api.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "soap:Body", strict = false)
public class ProcessDataRequestBody {

    @Element(name = "ProcessData", required = false)
    private ProcessDataRequest processDataRequest;

    public ProcessDataRequest getProcessDataRequest() {
        return processDataRequest;
    }

    public void setProcessDataRequest(ProcessDataRequest processDataRequest) {
        this.processDataRequest = processDataRequest;
    }
}
