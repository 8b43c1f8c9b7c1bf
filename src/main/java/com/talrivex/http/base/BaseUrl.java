/*
 * Holds a fixed base address for the union adapter service.
 */
package com.talrivex.http.base;

public class BaseUrl {
    public static final String BASE_URL = "http://unionadapter.example/";
}
