/*
 * Status code, content type, and a body read as the requested class.
 */
package com.garletia.agent;

public interface Response {

    String getContentType();

    <T> T getBody(Class<T> aClass);

    int getCode();
}
