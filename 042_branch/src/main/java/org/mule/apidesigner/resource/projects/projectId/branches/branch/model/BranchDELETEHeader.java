/*
 * Holds the organization and owner ids that Branch.delete sends as the x-organization-id and
 * x-owner-id headers. A value left null here means that header is not sent. The setters replace
 * either value after construction.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.model;

public class BranchDELETEHeader {

    private String _xOrganizationId;
    private String _xOwnerId;

    public BranchDELETEHeader(String xOrganizationId, String xOwnerId) {
        _xOrganizationId = xOrganizationId;
        _xOwnerId = xOwnerId;
        
    }

    public void setXOrganizationId(String xOrganizationId) {
        _xOrganizationId = xOrganizationId;
    }

    public String getXOrganizationId() {
        return _xOrganizationId;
    }

    public void setXOwnerId(String xOwnerId) {
        _xOwnerId = xOwnerId;
    }

    public String getXOwnerId() {
        return _xOwnerId;
    }
}
