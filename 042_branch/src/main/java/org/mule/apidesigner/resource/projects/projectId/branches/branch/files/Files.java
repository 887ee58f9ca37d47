/*
 * Keeps the address of a branch's files resource and the JAX-RS client given to it. The address is
 * the base URL with "/files" appended.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.files;

import javax.ws.rs.client.Client;

public class Files {

    private String _baseUrl = null;
    private Client _client = null;

    /**
     * Leaves both fields null.
     */
    public Files() {
    }

    public Files(String baseUrl, Client client) {
        _baseUrl = baseUrl + "/files";
        _client = client;
    }

    protected Client getClient() {
        return _client;
    }

    private String getBaseUri() {
        return _baseUrl;
    }

}
