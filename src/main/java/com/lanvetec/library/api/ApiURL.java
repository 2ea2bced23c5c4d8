package com.lanvetec.library.api;

/**
 * Starts empty and is mutable, so it must hold a host name or a full URL before it is used.
 */
public class ApiURL {

    /**
     * This URL is ID Check API: a bare host name, as the ID check uses it, or
     * Example - https://hostName/service.asmx&&hostName
     */
    public static String BASE_URL_ID_CHECK = "";
}
