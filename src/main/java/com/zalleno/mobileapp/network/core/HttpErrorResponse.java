/*
 * Pairs a status code with the Retrofit response it came from, both fixed at construction, and an
 * error text that stays null until setError supplies it.
 */
package com.zalleno.mobileapp.network.core;

import retrofit2.Response;

/**
 * A reply with a non-2xx status, as ApiFail hands it on.
 */
public class HttpErrorResponse {

    private final int code;
    private final Response<?> response;
    private String error;

    public HttpErrorResponse(int code, Response<?> response) {
        this.code = code;
        this.response = response;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
