/*
 * Sends a POST with no body to the branch's "/open" URL and reads the reply body as a list of File
 * objects. The URL and client come from Branch's constructor. The header object supplies the
 * optional organization and owner values, and a non-2xx status throws ApiDesignerXapiException,
 * which carries the raw response.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.open;

import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.apidesigner.exceptions.ApiDesignerXapiException;
import org.mule.apidesigner.model.File;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.open.model.OpenPOSTHeader;
import org.mule.apidesigner.responses.ApiDesignerXapiResponse;

public class Open {

    private String _baseUrl = null;
    private Client _client = null;

    public Open() {
    }

    public Open(String baseUrl, Client client) {
        _baseUrl = baseUrl + "/open";
        _client = client;
    }

    protected Client getClient() {
        return _client;
    }

    private String getBaseUri() {
        return _baseUrl;
    }

    /**
     * headers must not be null; its null values only leave out the matching header, and the token
     * is always sent as "bearer " plus the token.
     */
    public ApiDesignerXapiResponse<List<File>> post(OpenPOSTHeader headers, String authorizationToken) {
        WebTarget webTarget = _client.target(getBaseUri());
        Invocation.Builder invocationBuilder = webTarget.request(MediaType.APPLICATION_JSON_TYPE);
        if (headers.getXOrganizationId()!= null) {
            invocationBuilder.header("x-organization-id", headers.getXOrganizationId());
        }
        if (headers.getXOwnerId()!= null) {
            invocationBuilder.header("x-owner-id", headers.getXOwnerId());
        }
        invocationBuilder.header("Authorization", ("bearer "+ authorizationToken));
        // The cast to Entity picks the method(String, Entity) overload, because a bare null would
        // be ambiguous between overloads; the POST is sent without a body.
        Response response = invocationBuilder.method("POST", (Entity) null);
        if (response.getStatusInfo().getFamily()!= Response.Status.Family.SUCCESSFUL) {
            Response.StatusType errorType = response.getStatusInfo();
            throw new ApiDesignerXapiException(errorType.getStatusCode(), errorType.getReasonPhrase(), response.getStringHeaders(), response);
        }
        // The anonymous GenericType subclass keeps the List<File> element type at runtime, so
        // readEntity can deserialize the JSON reply into File objects.
        ApiDesignerXapiResponse<List<File>> apiResponse = new ApiDesignerXapiResponse < List <File> > (response.readEntity(new GenericType<List <File>> (){}),response.getStringHeaders(),response);
        return apiResponse;
    }

}
