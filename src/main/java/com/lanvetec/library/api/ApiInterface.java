/*
 * Declares the SOAP calls as Retrofit methods. Every method is an overload of requestStateInfo
 * that POSTs to the relative path {path}, so the compiler picks the operation from the static type
 * of the body argument, and that overload's fixed SOAPAction header tells the server which
 * operation to run. The first five overloads also fix Host and gzip Accept-Encoding. The ID check
 * overload takes Host as its first argument. A bare null body does not compile because the
 * overload would be ambiguous, so it needs a cast to one envelope type.
 */
package com.lanvetec.library.api;

import com.lanvetec.library.api.model.request.AddDeviceRequestEnvelop;
import com.lanvetec.library.api.model.request.CardScanExRequestEnvelop;
import com.lanvetec.library.api.model.request.GetVenueInformationRequestEnvelop;
import com.lanvetec.library.api.model.request.ProcessDataRequestEnvelope;
import com.lanvetec.library.api.model.request.RemoveDeviceAnonymousRequestEnvelop;
import com.lanvetec.library.api.model.request.RemoveDeviceEnvolope;
import com.lanvetec.library.api.model.response.AddDeviceResponceEnvelop;
import com.lanvetec.library.api.model.response.CardScanExResponseEnvelop;
import com.lanvetec.library.api.model.response.GetVenueResponceEnvelop;
import com.lanvetec.library.api.model.response.ProcessDataResponseEnvelope;
import com.lanvetec.library.api.model.response.RemoveDeviceAnonymousResponceEnvelop;
import com.lanvetec.library.api.model.response.RemoveDeviceResponseEnvelope;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiInterface {

    // This header for SOAP_CARD_SCAN_EX
    @Headers({"Accept-Encoding: gzip,deflate",
            "Content-Type: text/xml;charset=utf-8",
            "SOAPAction: http://tempuri.org/IService/CardScanEx",
            "Host: sdk-service.example"})
    @POST("{path}")
    Call<CardScanExResponseEnvelop> requestStateInfo(@Path("path") String path, @Body CardScanExRequestEnvelop data);

    // This header for SOAP_ADD_DEVICE
    @Headers({"Accept-Encoding: gzip,deflate",
            "Content-Type: text/xml;charset=UTF-8",
            "SOAPAction: http://tempuri.org/IService/AddDevice",
            "Host: sdk-service.example"})
    @POST("{path}")
    Call<AddDeviceResponceEnvelop> requestStateInfo(@Path("path") String path, @Body AddDeviceRequestEnvelop data);


    // This header for SOAP_GET_VENUE_INFORMATION
    @Headers({"Accept-Encoding: gzip,deflate",
            "Content-Type: text/xml;charset=UTF-8",
            "SOAPAction: http://tempuri.org/IService/GetVenueInformation",
            "Host: sdk-service.example"})
    @POST("{path}")
    Call<GetVenueResponceEnvelop> requestStateInfo(@Path("path") String path, @Body GetVenueInformationRequestEnvelop data);


    // This header for SOAP_REMOVE_DEVICE_ANONYMOUS
    @Headers({"Accept-Encoding: gzip,deflate",
            "Content-Type: text/xml;charset=UTF-8",
            "SOAPAction: http://tempuri.org/IService/RemoveDeviceAnonymous",
            "Host: sdk-service.example"})
    @POST("{path}")
    Call<RemoveDeviceAnonymousResponceEnvelop> requestStateInfo(@Path("path") String path, @Body RemoveDeviceAnonymousRequestEnvelop data);

    // This header for SOAP_REMOVE_DEVICE
    @Headers({"Accept-Encoding: gzip,deflate",
            "Content-Type: text/xml;charset=UTF-8",
            "SOAPAction: http://tempuri.org/IService/RemoveDevice",
            "Host: sdk-service.example"})
    @POST("{path}")
    Call<RemoveDeviceResponseEnvelope> requestStateInfo(@Path("path") String path, @Body RemoveDeviceEnvolope data);

    //This header for IDCheck
    @Headers({"Content-Type: text/xml",
            "Accept-Charset: utf-8",
            "SOAPAction: http://idcheck.example/IDCheckWS/ProcessData"})
    @POST("{path}")
    Call<ProcessDataResponseEnvelope> requestStateInfo(@Header("Host") String host, @Path("path") String path, @Body ProcessDataRequestEnvelope data);
}
