/*
 * Processing reports its result text; a delete reports the instance ID, or a code and a message
 * when it fails.
 */
package com.norrilin.mobilesdk;

/**
 * Hears the results of the connect processing chain and of the instance delete.
 */
public interface ConnectWebserviceListener {

    void processImageConnectServiceCompleted(String result);

    void deleteImageConnectServiceCompleted(String instanceID);

    void deleteImageConnectServiceFailed(int code, String message);
}
