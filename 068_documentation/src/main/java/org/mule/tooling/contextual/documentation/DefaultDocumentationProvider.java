/*
 * Answers documentation lookups by delegating to the activator's static id-to-descriptor map,
 * returning null for ids that no resource file defined.
 */
package org.mule.tooling.contextual.documentation;

import org.mule.tooling.ui.modules.core.contextualhelp.DocumentationDescriptor;
import org.mule.tooling.ui.modules.core.contextualhelp.IDocumentationProvider;

public class DefaultDocumentationProvider implements IDocumentationProvider {

  @Override
  public DocumentationDescriptor getDocumentationDescriptor(String nodeDefinitionId) {
    DocumentationDescriptor documentationDescriptor = Activator.getDocumentationDescriptor(nodeDefinitionId);
    return documentationDescriptor;
}

}
