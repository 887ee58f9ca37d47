/*
 * Groups the exchange sub-resources under a branch: the constructor appends "/exchange" to the
 * branch URL and gives that URL and the shared client to the assets and dependencies objects. With
 * the no-argument constructor both fields stay null.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.exchange;

import javax.ws.rs.client.Client;

import org.mule.apidesigner.resource.projects.projectId.branches.branch.exchange.assets.Assets;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.exchange.dependencies.Dependencies;

public class Exchange {

    private String _baseUrl = null;
    private Client _client = null;

    public Exchange() {
        assets = null;
        dependencies = null;
    }

    public Exchange(String baseUrl, Client client) {
        _baseUrl = baseUrl + "/exchange";
        _client = client;
        assets = new Assets(getBaseUri(), getClient());
        dependencies = new Dependencies(getBaseUri(), getClient());
    }

    protected Client getClient() {
        return _client;
    }

    private String getBaseUri() {
        return _baseUrl;
    }

    public final Assets assets;
    public final Dependencies dependencies;

}
