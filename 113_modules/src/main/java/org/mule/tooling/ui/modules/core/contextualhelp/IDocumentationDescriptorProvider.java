/*
 * Collects every documentation descriptor known for a node definition id.
 */
package org.mule.tooling.ui.modules.core.contextualhelp;

import java.util.List;

public interface IDocumentationDescriptorProvider {
    List<DocumentationDescriptor> getAllDocumentDescriptorsFor(String nodeDefinitionId);
}
