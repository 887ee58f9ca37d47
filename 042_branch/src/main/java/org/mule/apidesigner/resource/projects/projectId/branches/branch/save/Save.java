/*
 * Keeps the address of a branch's save resource and the JAX-RS client given to it. The address is
 * the base URL with "/save" appended.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.save;

import javax.ws.rs.client.Client;

public class Save {

    private String _baseUrl = null;
    private Client _client = null;

    /**
     * Leaves both fields null.
     */
    public Save() {
    }

    public Save(String baseUrl, Client client) {
        _baseUrl = baseUrl + "/save";
        _client = client;
    }

    protected Client getClient() {
        return _client;
    }

    private String getBaseUri() {
        return _baseUrl;
    }

}
