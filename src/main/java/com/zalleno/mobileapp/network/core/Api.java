/*
 * Hands out Retrofit service proxies for the authentication and customer interfaces, all created
 * from one shared Retrofit instance that is built lazily on the first request.
 */
package com.zalleno.mobileapp.network.core;

import com.zalleno.mobileapp.BuildConfig;
import com.zalleno.mobileapp.network.apis.AuthenticationService;
import com.zalleno.mobileapp.network.apis.CustomerService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit services of the gateway, built once on {@link BuildConfig#NEW_API_BASE_URL}.
 */
public class Api {

    private static Retrofit retrofit;

    /**
     * Synchronized so two threads asking at once cannot each build an instance; once built, the
     * same Retrofit object is returned on every later call.
     */
    private static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            // The Gson converter reads JSON bodies into the response classes, and the RxJava 3
            // adapter lets the service interfaces declare RxJava return types.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.NEW_API_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static AuthenticationService getLoginService() {
        return getRetrofit().create(AuthenticationService.class);
    }

    public static CustomerService getCustomerService() {
        return getRetrofit().create(CustomerService.class);
    }
}
