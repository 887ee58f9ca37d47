/*
 * Holds two mutable string values, an organization id and an owner id. Both are set by the
 * constructor and can be replaced through the setters, with no validation, so null is stored as
 * given.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.files.filePath.move.model;

public class MovePOSTHeader {

    private String _xOrganizationId;
    private String _xOwnerId;

    public MovePOSTHeader(String xOrganizationId, String xOwnerId) {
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
