/*
 * Each call builds a new client with OkHttp's defaults: no interceptors, no extra headers and
 * nothing kept between calls.
 */
package com.lanvetec.library.api;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttp client that APIFactory hands to Retrofit. The SOAP headers come from the
 * annotations in ApiInterface, so the client adds none of its own.
 */
public class NetworkUtil {

    public static OkHttpClient addHeader() {
        return new OkHttpClient.Builder().build();
    }
}
