/*
 * Keeps the address of a branch's releaseLock resource and the JAX-RS client given to it. The
 * address is the base URL with "/releaseLock" appended.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.releaseLock;

import javax.ws.rs.client.Client;

public class ReleaseLock {

    private String _baseUrl = null;
    private Client _client = null;

    /**
     * Leaves both fields null.
     */
    public ReleaseLock() {
    }

    public ReleaseLock(String baseUrl, Client client) {
        _baseUrl = baseUrl + "/releaseLock";
        _client = client;
    }

    protected Client getClient() {
        return _client;
    }

    private String getBaseUri() {
        return _baseUrl;
    }

}
