/*
 * Gives one descriptor for an id; the manager treats null as none.
 */
package org.mule.tooling.ui.modules.core.contextualhelp;

public interface IDocumentationProvider {
    DocumentationDescriptor getDocumentationDescriptor(String nodeDefinitionId);
}
