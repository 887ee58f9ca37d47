/*
 * Keeps the address of a branch's publish resource and the JAX-RS client given to it. The address
 * is the base URL with "/publish" appended.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.publish;

import javax.ws.rs.client.Client;

public class Publish {

    private String _baseUrl = null;
    private Client _client = null;

    /**
     * Leaves both fields null.
     */
    public Publish() {
    }

    public Publish(String baseUrl, Client client) {
        _baseUrl = baseUrl + "/publish";
        _client = client;
    }

    protected Client getClient() {
        return _client;
    }

    private String getBaseUri() {
        return _baseUrl;
    }

}
