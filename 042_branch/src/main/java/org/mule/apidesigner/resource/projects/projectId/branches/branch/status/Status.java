/*
 * Keeps the address of a branch's status resource and the JAX-RS client given to it. The address
 * is the base URL with "/status" appended.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.status;

import javax.ws.rs.client.Client;

public class Status {

    private String _baseUrl = null;
    private Client _client = null;

    /**
     * Leaves both fields null.
     */
    public Status() {
    }

    public Status(String baseUrl, Client client) {
        _baseUrl = baseUrl + "/status";
        _client = client;
    }

    protected Client getClient() {
        return _client;
    }

    private String getBaseUri() {
        return _baseUrl;
    }

}
