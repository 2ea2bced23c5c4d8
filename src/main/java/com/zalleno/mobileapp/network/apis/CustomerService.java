/*
 * Declares the Retrofit POST endpoints for customer records: creating a customer, searching for
 * customers and attaching a document to one. Like the authentication calls, each takes per-request
 * headers and a JSON body, and returns an RxJava Observable that sends nothing until subscribed.
 */
package com.zalleno.mobileapp.network.apis;

import com.zalleno.mobileapp.network.requestPOJO.AddCustomerRequest;
import com.zalleno.mobileapp.network.requestPOJO.AddDocumentRequest;
import com.zalleno.mobileapp.network.requestPOJO.SearchCustomerRequest;
import com.zalleno.mobileapp.network.responsepojo.AddCustomerResponse;
import com.zalleno.mobileapp.network.responsepojo.AddDocumentResponse;
import com.zalleno.mobileapp.network.responsepojo.SearchCustomerResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface CustomerService {

    @POST("/GatewayService/Customer/AddCustomer")
    Observable<AddCustomerResponse> addCustomer(
            @HeaderMap Map<String, String> headers,
            @Body AddCustomerRequest customerRequest);


    @POST("/GatewayService/Customer/GetCustomers")
    Observable<SearchCustomerResponse> getCustomer(
            @HeaderMap Map<String, String> headers,
            @Body SearchCustomerRequest searchCustomerRequest);

    /**
     * The file travels inside the JSON body as a Base64 string, so a large document makes a large
     * request.
     */
    @POST("/GatewayService/Customer/AddDocument")
    Observable<AddDocumentResponse> addDocument(
            @HeaderMap Map<String, String> headers,
            @Body AddDocumentRequest documentRequest);


}
