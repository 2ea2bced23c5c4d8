/*
 * Declares no fields of its own, so a reply is read only into what BaseResponse maps.
 */
package com.zalleno.mobileapp.network.responsepojo;

public class AddDocumentResponse extends BaseResponse {
}
