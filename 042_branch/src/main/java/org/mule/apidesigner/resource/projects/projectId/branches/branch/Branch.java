/*
 * Builds the request client for one branch of a project: the three-argument constructor appends
 * the URL-encoded branch name to the parent URL and passes that URL and the shared JAX-RS client
 * to each sub-resource object, which is exposed as a public final field. delete sends a DELETE to
 * the branch URL itself, adds optional organization and owner headers plus a bearer token, and
 * turns any non-2xx reply into an ApiDesignerXapiException. The no-argument constructor leaves the
 * client, URL and every sub-resource null, so only an instance from the three-argument constructor
 * can send requests.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch;

import java.net.URLEncoder;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.apidesigner.exceptions.ApiDesignerXapiException;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.acquireLock.AcquireLock;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.clean.Clean;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.exchange.Exchange;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.files.Files;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.model.BranchDELETEHeader;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.open.Open;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.publish.Publish;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.releaseLock.ReleaseLock;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.save.Save;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.status.Status;
import org.mule.apidesigner.responses.ApiDesignerXapiResponse;

public class Branch {

    private String _baseUrl = null;
    private Client _client = null;

    public Branch() {
        save = null;
        publish = null;
        releaseLock = null;
        open = null;
        clean = null;
        status = null;
        acquireLock = null;
        files = null;
        exchange = null;
    }

    public Branch(String baseUrl, Client client, String branch) {
        // Encoding keeps the branch name inside one path segment; for example, the branch
        // "feature/a b" gives a URL ending in "/feature%2Fa+b".
        _baseUrl = baseUrl + "/" + URLEncoder.encode(branch);
        _client = client;
        // The sub-resources must be built after _baseUrl and _client are assigned, because
        // getBaseUri and getClient read those fields; each sub-resource then appends its own path
        // segment to this branch URL.
        save = new Save(getBaseUri(), getClient());
        publish = new Publish(getBaseUri(), getClient());
        releaseLock = new ReleaseLock(getBaseUri(), getClient());
        open = new Open(getBaseUri(), getClient());
        clean = new Clean(getBaseUri(), getClient());
        status = new Status(getBaseUri(), getClient());
        acquireLock = new AcquireLock(getBaseUri(), getClient());
        files = new Files(getBaseUri(), getClient());
        exchange = new Exchange(getBaseUri(), getClient());
    }

    protected Client getClient() {
        return _client;
    }

    private String getBaseUri() {
        return _baseUrl;
    }

    public final Save save;
    public final Publish publish;
    public final ReleaseLock releaseLock;
    public final Open open;
    public final Clean clean;
    public final Status status;
    public final AcquireLock acquireLock;
    public final Files files;
    public final Exchange exchange;

    /**
     * Sends a DELETE with no body to the branch URL and returns an empty result that still holds
     * the response headers.
     */
    public ApiDesignerXapiResponse<Void> delete(BranchDELETEHeader headers, String authorizationToken) {
        WebTarget webTarget = _client.target(getBaseUri());
        Invocation.Builder invocationBuilder = webTarget.request(MediaType.APPLICATION_JSON_TYPE);
        // headers must not be null, but either of its values may be null, and a null value leaves
        // that header out of the request.
        if (headers.getXOrganizationId()!= null) {
            invocationBuilder.header("x-organization-id", headers.getXOrganizationId());
        }
        if (headers.getXOwnerId()!= null) {
            invocationBuilder.header("x-owner-id", headers.getXOwnerId());
        }
        // The Authorization header is always sent as "bearer " plus the token, so a null token is
        // sent as the text "bearer null".
        invocationBuilder.header("Authorization", ("bearer "+ authorizationToken));
        Response response = invocationBuilder.method("DELETE");
        // Any status outside the 2xx family, such as 404 or 500, throws with the status code,
        // reason phrase, headers and raw response, so the caller never gets a result for a failed
        // delete.
        if (response.getStatusInfo().getFamily()!= Response.Status.Family.SUCCESSFUL) {
            Response.StatusType errorType = response.getStatusInfo();
            throw new ApiDesignerXapiException(errorType.getStatusCode(), errorType.getReasonPhrase(), response.getStringHeaders(), response);
        }
        ApiDesignerXapiResponse<Void> apiResponse = new ApiDesignerXapiResponse < Void > (null,response.getStringHeaders(),response);
        return apiResponse;
    }

}
