/*
 * Wraps one CardScanExResultResponse, which holds the decoded card fields, inside the card-scan
 * body. CardScanExResponseBody holds this object, and callers reach the card data through
 * getCardScanExResultResponse, which is null when the result element is absent.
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
@Root(name = "CardScanExResponse", strict = false)
public class CardScanExResponse {
    // The element is matched as CardScanExResult even though the Java type is
    // CardScanExResultResponse, because the annotation name governs the match.
    @Element(name = "CardScanExResult", required = false)
    private CardScanExResultResponse cardScanExResultResponse;

    public CardScanExResultResponse getCardScanExResultResponse() {
        return cardScanExResultResponse;
    }

    public void setCardScanExResultResponse(CardScanExResultResponse cardScanExResultResponse) {
        this.cardScanExResultResponse = cardScanExResultResponse;
    }
}
