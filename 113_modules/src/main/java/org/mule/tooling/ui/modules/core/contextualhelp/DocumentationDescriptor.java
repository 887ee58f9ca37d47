package org.mule.tooling.ui.modules.core.contextualhelp;

import java.util.List;

/**
 * The documentation links offered for one node definition id. Documentation bundles read it from
 * JSON, so the field names are its keys: "id" and "links".
 */
public class DocumentationDescriptor {

    private String id;
    private List<LinkDescriptor> links;

    public String getId() {
        return id;
    }

    public List<LinkDescriptor> getLinks() {
        return links;
    }
}
