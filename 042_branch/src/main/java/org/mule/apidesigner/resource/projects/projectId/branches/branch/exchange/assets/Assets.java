/*
 * Sends a POST to the branch's "exchange/assets" URL that carries a JSON body, and wraps the
 * reply. The URL and client come from Exchange's constructor. Each optional header value comes
 * from an AssetsPOSTHeader, and a non-2xx status is turned into an ApiDesignerXapiException.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.exchange.assets;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.apidesigner.exceptions.ApiDesignerXapiException;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.exchange.assets.model.AssetsPOSTBody;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.exchange.assets.model.AssetsPOSTHeader;
import org.mule.apidesigner.responses.ApiDesignerXapiResponse;

public class Assets {

    private String _baseUrl = null;
    private Client _client = null;

    public Assets() {
    }

    public Assets(String baseUrl, Client client) {
        _baseUrl = baseUrl + "/assets";
        _client = client;
    }

    protected Client getClient() {
        return _client;
    }

    private String getBaseUri() {
        return _baseUrl;
    }

    /**
     * Takes the payload to serialize, the header values and the token, and returns a result with
     * no body but with the reply headers and the raw response.
     */
    public ApiDesignerXapiResponse<Void> post(AssetsPOSTBody payload, AssetsPOSTHeader headers, String authorizationToken) {
        WebTarget webTarget = _client.target(getBaseUri());
        Invocation.Builder invocationBuilder = webTarget.request(MediaType.APPLICATION_JSON_TYPE);
        if (headers.getXOrganizationId()!= null) {
            invocationBuilder.header("x-organization-id", headers.getXOrganizationId());
        }
        if (headers.getXOrigin()!= null) {
            invocationBuilder.header("x-origin", headers.getXOrigin());
        }
        // The Boolean value is added as a header only when it is not null; AssetsPOSTHeader starts
        // it at false, so "false" is sent unless a caller sets it to null.
        if (headers.getXAsyncPublication()!= null) {
            invocationBuilder.header("x-async-publication", headers.getXAsyncPublication());
        }
        if (headers.getXOwnerId()!= null) {
            invocationBuilder.header("x-owner-id", headers.getXOwnerId());
        }
        invocationBuilder.header("Authorization", ("bearer "+ authorizationToken));
        // Entity.json serializes the payload as the body with an application/json content type.
        Response response = invocationBuilder.method("POST", Entity.json(payload));
        // Statuses such as 400 or 409 throw, so reaching the next step means the POST succeeded.
        if (response.getStatusInfo().getFamily()!= Response.Status.Family.SUCCESSFUL) {
            Response.StatusType errorType = response.getStatusInfo();
            throw new ApiDesignerXapiException(errorType.getStatusCode(), errorType.getReasonPhrase(), response.getStringHeaders(), response);
        }
        ApiDesignerXapiResponse<Void> apiResponse = new ApiDesignerXapiResponse < Void > (null,response.getStringHeaders(),response);
        return apiResponse;
    }

}
