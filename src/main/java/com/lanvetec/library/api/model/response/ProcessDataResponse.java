/*
 * Wraps the ProcessDataResult of a process-data reply and is itself held by
 * ProcessDataResponseBody; the root is non-strict, so elements other than ProcessDataResult are
 * ignored.
 */
package com.lanvetec.library.api.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "ProcessDataResponse", strict = false)
@Namespace(reference = "http://icmobil.com/IDCheckWS", prefix = "xmlns")
public class ProcessDataResponse {
    /**
     * Null when the reply has no ProcessDataResult element.
     */
    @Element(name = "ProcessDataResult", required = false)
    private ProcessDataResult processDataResult;

    public ProcessDataResult getProcessDataResult() {
        return processDataResult;
    }

    public void setProcessDataResult(ProcessDataResult processDataResult) {
        this.processDataResult = processDataResult;
    }
}
