/*
 * Holds two fixed base URL strings as public constants for other classes to build request
 * addresses from.
 */
package br.com.vallavel.socialplace.url;

public class UrlBase {

    public static final String URL_BASE = "https://api.delivery-app.example:443/";
    public static final String URL_BASE_NEW = "https://203.0.113.10/DeliveryApp/";
}
