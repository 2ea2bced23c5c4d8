/*
 * Declares the Retrofit endpoints for sign-in, logout, one-time-code generation and checking,
 * service tokens and dealer-level lookups, each a POST whose reply arrives as an RxJava
 * Observable. Every method takes a header map built by the caller, which is sent on that request
 * alone, and a body object serialized to JSON. The Observable sends nothing until it is
 * subscribed. It then emits one parsed response, or signals an error that an ApiFail subscriber
 * can sort into HTTP, network or other failures.
 */
package com.zalleno.mobileapp.network.apis;

import com.zalleno.mobileapp.network.requestPOJO.AuthorizedDocumentRequest;
import com.zalleno.mobileapp.network.requestPOJO.LoginRequest;
import com.zalleno.mobileapp.network.requestPOJO.LogoutRequest;
import com.zalleno.mobileapp.network.requestPOJO.SendOTPRequest;
import com.zalleno.mobileapp.network.requestPOJO.VerifyOTPRequest;
import com.zalleno.mobileapp.network.responsepojo.AuthorizedDocumentResponse;
import com.zalleno.mobileapp.network.responsepojo.BaseResponse;
import com.zalleno.mobileapp.network.responsepojo.DealerSettingsResponse;
import com.zalleno.mobileapp.network.responsepojo.LoginResponse;
import com.zalleno.mobileapp.network.responsepojo.SendOTPResponse;
import com.zalleno.mobileapp.network.responsepojo.ServiceTokenResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface AuthenticationService {

    /**
     * The leading slash makes this path replace any path part of the base URL, keeping only its
     * scheme and host; the same holds for every endpoint here.
     */
    @POST("/GatewayService/Authentication/Login")
    Observable<LoginResponse> login(
            @HeaderMap Map<String, String> headers,
            @Body LoginRequest loginRequest);

    @POST("/GatewayService/Authentication/Logout")
    Observable<BaseResponse> logout(
            @HeaderMap Map<String, String> headers,
            @Body LogoutRequest logoutRequest);

    /**
     * The code this requests is the one verifyOTP later submits, and both request bodies carry a
     * username.
     */
    @POST("/GatewayService/Authentication/GenerateMfaOtp")
    Observable<SendOTPResponse> sendOTP(
            @HeaderMap Map<String,String> headers,
            @Body SendOTPRequest sendOTPRequest);

    /**
     * The reply is only a BaseResponse, so success or failure must be read from that shared shape.
     */
    @POST("/GatewayService/Authentication/ValidateMfaOtp")
    Observable<BaseResponse> verifyOTP(
            @HeaderMap Map<String,String> headers,
            @Body VerifyOTPRequest verifyOTPRequest);

    @POST("/GatewayService/Document/GetAuthorizedDocs")
    Observable<AuthorizedDocumentResponse> getAuthorizedDocuments(
            @HeaderMap Map<String,String> headers,
            @Body AuthorizedDocumentRequest documentRequest);

    /**
     * The body is a raw map, so its keys go out exactly as written, with none of the
     * SerializedName renaming that the request classes use.
     */
    @POST("/GatewayService/Authentication/GetServiceToken")
    Observable<ServiceTokenResponse> getServiceToken(
            @HeaderMap Map<String,String> headers,
            @Body HashMap<String,String> serviceTokenRequest);

    /**
     * This reuses AuthorizedDocumentRequest, so dealer settings are requested with just a
     * DealerId.
     */
    @POST("/GatewayService/Dealer/GetDealerSettings")
    Observable<DealerSettingsResponse> getDealerSettings(
            @HeaderMap Map<String,String> headers,
            @Body AuthorizedDocumentRequest documentRequest);

}
