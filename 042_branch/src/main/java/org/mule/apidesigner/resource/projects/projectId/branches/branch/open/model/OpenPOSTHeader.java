/*
 * Holds the organization id and owner id header values of the open POST request, set together by
 * the constructor and each replaceable through its setter.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.open.model;

public class OpenPOSTHeader {

    private String _xOrganizationId;
    private String _xOwnerId;

    /**
     * Neither argument is checked, so a null or empty id is stored as given.
     */
    public OpenPOSTHeader(String xOrganizationId, String xOwnerId) {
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
