/*
 * Extends a REST client's base URL with a "/source" segment and passes that URL, with the same
 * JAX-RS client, to a nested Metadata resource.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.source;

import javax.ws.rs.client.Client;

import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.metadata.Metadata;

public class Source {

    private String baseUrl;
    private Client client;

    public final Metadata metadata;

    public Source(String baseUrl, Client client) {
        this.baseUrl = baseUrl + "/source";
        this.client = client;

        // Built only after baseUrl has been extended, so Metadata's URL nests under ".../source".
        metadata = new Metadata(getBaseUri(), getClient());
    }

    private Client getClient() {
        return client;
    }

    private String getBaseUri() {
        return baseUrl;
    }

}
