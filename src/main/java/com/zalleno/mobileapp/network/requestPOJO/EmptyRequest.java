/*
 * Request body with no fields; Gson serializes it as an empty JSON object.
 */
package com.zalleno.mobileapp.network.requestPOJO;

public class EmptyRequest {

    /**
     * A single shared instance is enough because there is no state that could differ.
     */
    public static final EmptyRequest INSTANCE = new EmptyRequest();
}
