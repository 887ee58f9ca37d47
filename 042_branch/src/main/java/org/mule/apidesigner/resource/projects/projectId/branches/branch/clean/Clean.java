/*
 * Keeps the address of a branch's clean resource and the JAX-RS client given to it. The address is
 * the base URL with "/clean" appended.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.clean;

import javax.ws.rs.client.Client;

public class Clean {

    private String _baseUrl = null;
    private Client _client = null;

    /**
     * Leaves both fields null.
     */
    public Clean() {
    }

    public Clean(String baseUrl, Client client) {
        _baseUrl = baseUrl + "/clean";
        _client = client;
    }

    protected Client getClient() {
        return _client;
    }

    private String getBaseUri() {
        return _baseUrl;
    }

}
