package com.garletia.agent.transport;

/**
 * Same methods as com.garletia.agent.Response, but a separate type that cannot be used in its
 * place.
 */
public interface Response {

    String getContentType();

    <T> T getBody(Class<T> aClass);

    int getCode();
}
