/*
 * Keeps the address of a branch's acquireLock resource and the JAX-RS client given to it. The
 * address is the base URL with "/acquireLock" appended.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.acquireLock;

import javax.ws.rs.client.Client;

public class AcquireLock {

    private String _baseUrl = null;
    private Client _client = null;

    /**
     * Leaves both the address and the client null.
     */
    public AcquireLock() {
    }

    public AcquireLock(String baseUrl, Client client) {
        _baseUrl = baseUrl + "/acquireLock";
        _client = client;
    }

    protected Client getClient() {
        return _client;
    }

    private String getBaseUri() {
        return _baseUrl;
    }

}
