/*
 * Models one component node in a REST client's resource tree: the constructor combines the parent
 * base URL with the component's path parameter through UriUtils.resolveUri, then passes that
 * resolved URI and the shared JAX-RS Client to five child resources exposed as public final
 * fields.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId;

import javax.ws.rs.client.Client;

import org.mule.tooling.agent.rest.client.UriUtils;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.connection.Connection;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.keys.Keys;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.metadata.Metadata;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.sampledata.SampleData;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.valueProviders.ValueProviders;

public class ComponentId {

    private String baseUrl;
    private Client client;
    /**
     * Child resources are fixed at construction and all receive this instance's Client object and
     * resolved URI.
     */
    final public Connection connection;
    final public Keys keys;
    final public Metadata metadata;
    final public ValueProviders valueProviders;
    final public SampleData sampleData;

    public ComponentId(String baseUrl, Client client, String uriParam) {
        // Both fields must be assigned before the children are built, since each child reads them
        // through the getters; reordering would hand them null.
        this.baseUrl = UriUtils.resolveUri(baseUrl, uriParam);
        this.client = client;
        this.connection = new Connection(getBaseUri(), getClient());
        this.keys = new Keys(getBaseUri(), getClient());
        this.metadata = new Metadata(getBaseUri(), getClient());
        this.valueProviders = new ValueProviders(getBaseUri(), getClient());
        this.sampleData = new SampleData(getBaseUri(), getClient());
    }

    private Client getClient() {
        return client;
    }

    private String getBaseUri() {
        return baseUrl;
    }
}
