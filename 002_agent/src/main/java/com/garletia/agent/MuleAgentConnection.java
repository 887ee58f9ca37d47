/*
 * Fluent request interface: the verb, body, query, content-type and accept methods each return a
 * MuleAgentConnection, so calls can be chained before submit.
 */
package com.garletia.agent;

import java.util.Map;
import java.util.concurrent.Future;

public interface MuleAgentConnection {

    boolean hasMuleStarted();

    MuleAgentConnection post(String resource);

    MuleAgentConnection get(String resource);

    MuleAgentConnection put(String resource);

    MuleAgentConnection patch(String resource);

    MuleAgentConnection delete(String resource);

    MuleAgentConnection body(Object body);

    MuleAgentConnection queryParams(Map<String, String> queryParams);

    MuleAgentConnection withContentType(String contentType);

    MuleAgentConnection acceptedTypes(String... types);

    /**
     * Yields a Future, not a Response; its get blocks until the result is ready.
     */
    Future<Response> submit();

}
