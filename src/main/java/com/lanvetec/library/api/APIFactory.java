package com.lanvetec.library.api;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Holds one Retrofit client shared by both factory methods. A call with another URL builds a new
 * one; calls with the same URL reuse it.
 */
public class APIFactory {
    private static Retrofit retrofit;

    /**
     * Returns a service proxy bound to the shared client, built anew when the URL differs.
     */
    public static <S> S getInstance(Class<S> serviceClass, String URL){
        if (retrofit == null || !retrofit.baseUrl().toString().equals(URL)){
            retrofit = new Retrofit.Builder()
                    .addConverterFactory(SimpleXmlConverterFactory.create())
                    .baseUrl(URL)
                    .client(NetworkUtil.addHeader())
                    .build();
        }
        return retrofit.create(serviceClass);
    }

    /**
     * Uses the same cached client and the same build steps as getInstance.
     */
    public static <S> S getInstanceVenueInformation(Class<S> serviceClass, String URL){
        if (retrofit == null || !retrofit.baseUrl().toString().equals(URL)){
            retrofit = new Retrofit.Builder()
                    .addConverterFactory(SimpleXmlConverterFactory.create())
                    .baseUrl(URL)
                    .client(NetworkUtil.addHeader())
                    .build();
        }
        return retrofit.create(serviceClass);
    }

}
