/*
 * Places one CardScanExRequest under soapenv:Body as tem:CardScanEx; leaving it null writes an
 * empty body.
 */
package com.lanvetec.library.api.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "soapenv:Body", strict = false)
public class CardScanExRequestBody {

    @Element(name = "tem:CardScanEx",required = false)
    private CardScanExRequest cardScanExRequest;

    public CardScanExRequest getCardScanExRequest() {
        return cardScanExRequest;
    }

    public void setCardScanExRequest(CardScanExRequest cardScanExRequest) {
        this.cardScanExRequest = cardScanExRequest;
    }
}
