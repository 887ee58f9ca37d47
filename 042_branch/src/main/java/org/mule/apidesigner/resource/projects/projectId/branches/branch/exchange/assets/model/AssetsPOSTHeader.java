/*
 * Holds the values that Assets.post turns into optional request headers: organization id, origin,
 * asynchronous-publication flag and owner id. Any value left null is not sent. The only
 * constructor always overwrites the origin, so its "API Designer" default does not survive
 * construction, while the asynchronous flag keeps its false default until it is changed.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.exchange.assets.model;

public class AssetsPOSTHeader {

    private String _xOrganizationId;
    private String _xOrigin = "API Designer";
    private Boolean _xAsyncPublication = false;
    private String _xOwnerId;

    public AssetsPOSTHeader(String xOrganizationId, String xOrigin, String xOwnerId) {
        _xOrganizationId = xOrganizationId;
        _xOrigin = xOrigin;
        _xOwnerId = xOwnerId;
        
    }

    public void setXOrganizationId(String xOrganizationId) {
        _xOrganizationId = xOrganizationId;
    }

    public String getXOrganizationId() {
        return _xOrganizationId;
    }

    public void setXOrigin(String xOrigin) {
        _xOrigin = xOrigin;
    }

    public String getXOrigin() {
        return _xOrigin;
    }

    /**
     * Fluent setter that returns this, so the flag can be set in the same expression that builds
     * the header object.
     */
    public AssetsPOSTHeader withXAsyncPublication(Boolean xAsyncPublication) {
        _xAsyncPublication = xAsyncPublication;
        return this;
    }

    public void setXAsyncPublication(Boolean xAsyncPublication) {
        _xAsyncPublication = xAsyncPublication;
    }

    public Boolean getXAsyncPublication() {
        return _xAsyncPublication;
    }

    public void setXOwnerId(String xOwnerId) {
        _xOwnerId = xOwnerId;
    }

    public String getXOwnerId() {
        return _xOwnerId;
    }
}
