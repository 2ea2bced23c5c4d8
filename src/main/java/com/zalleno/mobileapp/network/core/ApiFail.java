/*
 * Sorts the Throwable from a failed network call into one of three callbacks that subclasses
 * implement: an HTTP error status, no network, or anything else.
 */
package com.zalleno.mobileapp.network.core;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.IOException;

import retrofit2.HttpException;

public abstract class ApiFail implements Consumer<Throwable> {



    @Override
    public void accept(Throwable throwable) throws Throwable {
        // HttpException covers replies with a non-success status; the status code and raw response
        // are wrapped so subclasses can read the error body.
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            HttpErrorResponse errorResponse = new HttpErrorResponse(httpException.code(), httpException.response());
            errorResponse.setError(httpException.message());
            httpStatus(errorResponse);
        } else if (throwable instanceof IOException) {
            noNetworkError();
        } else {
            unknownError(throwable);
        }
    }

    public abstract void noNetworkError();

    public abstract void httpStatus(HttpErrorResponse error);

    public abstract void unknownError(Throwable throwable);

}
