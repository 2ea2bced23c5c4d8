/*
 * Generic base for success callbacks; it adds nothing, so each subclass implements accept for the
 * emitted response.
 */
package com.zalleno.mobileapp.network.core;

import io.reactivex.rxjava3.functions.Consumer;

public abstract class ApiSuccess<T> implements Consumer<T> {


}
