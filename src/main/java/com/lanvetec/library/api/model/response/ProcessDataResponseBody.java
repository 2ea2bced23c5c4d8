/*
 * Body layer of the process-data reply, holding one ProcessDataResponse and declared under the
 * soap prefix rather than the s prefix used by the other body classes.
 */
package com.lanvetec.library.api.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "soap:Body", strict = false)
public class ProcessDataResponseBody {
    /**
     * Null when that element is missing.
     */
    @Element(name = "ProcessDataResponse", required = false)
    private ProcessDataResponse processDataResponse;

    public ProcessDataResponse getProcessDataResponse() {
        return processDataResponse;
    }

    public void setProcessDataResponse(ProcessDataResponse processDataResponse) {
        this.processDataResponse = processDataResponse;
    }
}
