/*
 * Body layer of the card-scan reply, sitting between CardScanExResponseEnvelop and
 * CardScanExResponse; unknown children are ignored because the root is non-strict.
 */
package com.lanvetec.library.api.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "s:Body", strict = false)
@Namespace(reference = "http://tempuri.org/", prefix = "xmlns")
public class CardScanExResponseBody {
    /**
     * Null when the body holds no CardScanExResponse element.
     */
    @Element(name = "CardScanExResponse", required = false)
    private CardScanExResponse cardScanExResponse;

    public CardScanExResponse getCardScanExResponse() {
        return cardScanExResponse;
    }

    public void setCardScanExResponse(CardScanExResponse cardScanExResponse) {
        this.cardScanExResponse = cardScanExResponse;
    }
}
