/*
 * A bean for the documentationProvider extension point; each contribution's
 * "documentationProvider" attribute is written into the field below.
 */
package org.mule.tooling.ui.modules.core.contextualhelp;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;

@ExtensionPoint(extensionPointId = "org.mule.tooling.ui.modules.core.documentationProvider")
public class DocumentationProviderExtension {

    /**
     * Null when the contribution gives no provider. The manager skips such entries when it answers
     * queries.
     */
    @ExtensionAttribute(attributeName = "documentationProvider")
    private IDocumentationProvider documentationProvider;

    public void setDocumentationProvider(IDocumentationProvider documentationProvider) {
        this.documentationProvider= documentationProvider;
    }

    public IDocumentationProvider getDocumentationProvider() {
        return documentationProvider;
    }
}
