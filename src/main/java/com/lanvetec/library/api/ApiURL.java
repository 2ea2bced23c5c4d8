package com.lanvetec.library.api;

/**
 * Starts empty and is mutable, so it must hold a full URL before it is used as a base URL.
 */
public class ApiURL {

    /**
     * This URL is ID Check API.
     * Example - https://hostName/service.asmx
     */
    public static String BASE_URL_ID_CHECK = "";
}
