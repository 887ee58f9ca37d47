/*
 * Holds the version path segments used in API URLs.
 */
package com.garletia.connectors.sdc.internal.connection.provider.custom;

public class UrlPathConstants {

    public static final String V1_PATH = "/api/v1";
    public static final String V2_PATH = "/api/v2";
}
