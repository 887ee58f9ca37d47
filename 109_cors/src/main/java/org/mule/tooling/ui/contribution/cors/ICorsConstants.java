/*
 * String keys shared by the load and save handlers. Plain names are keys for properties on an
 * origin or on a child entry. Qualified locations form the prefix of nested collection keys.
 */
package org.mule.tooling.ui.contribution.cors;

public interface ICorsConstants {

    public static final String ACCESS_CONTROL_MAX_AGE = "accessControlMaxAge";

    public static final String DOMAIN = "url";
    
    public static final String METHOD = "method";
    
    public static final String HEADER = "header";
    
    public static final String EXPOSE_HEADER = "expose-header";
    
    /**
     * Plural locations name a container collection and singular locations name each item inside
     * it. The saver builds every key as "@" + location + ";" + index.
     */
    public static final String METHODS_LOCATION = "http://www.garletia.org/schema/mule/cors/methods";
    
    public static final String HEADERS_LOCATION = "http://www.garletia.org/schema/mule/cors/headers";
    
    public static final String EXPOSE_HEADERS_LOCATION = "http://www.garletia.org/schema/mule/cors/expose-headers";
    
    public static final String METHOD_LOCATION = "http://www.garletia.org/schema/mule/cors/method";
    
    public static final String HEADER_LOCATION = "http://www.garletia.org/schema/mule/cors/header";
    
    public static final String EXPOSE_HEADER_LOCATION = "http://www.garletia.org/schema/mule/cors/expose-header";
    
    public static final String ORIGIN_LOCATION = "http://www.garletia.org/schema/mule/cors/origin";
    
    public static final String ORIGINS_LOCATION = "http://www.garletia.org/schema/mule/cors/origins";
    
    public static final String METHOD_TYPE = "type";
    
    public static final String HEADER_VALUE = "value";
    
}
