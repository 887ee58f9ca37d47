/*
 * Keeps the address of a branch's Exchange dependencies resource and the JAX-RS client given to
 * it. The address is the base URL with "/dependencies" appended.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.exchange.dependencies;

import javax.ws.rs.client.Client;

public class Dependencies {

    private String _baseUrl = null;
    private Client _client = null;

    /**
     * Leaves both fields null.
     */
    public Dependencies() {
    }

    public Dependencies(String baseUrl, Client client) {
        _baseUrl = baseUrl + "/dependencies";
        _client = client;
    }

    protected Client getClient() {
        return _client;
    }

    private String getBaseUri() {
        return _baseUrl;
    }

}
