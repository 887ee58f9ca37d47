/*
 * Contract for turning a container of the message-flow model into an XML element, and for
 * reporting the namespaces that element needs.
 */
package org.mule.tooling.core.generator;

import java.util.List;

import org.dom4j.Namespace;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MuleConfigurationXmlGenerator;
import org.mule.tooling.model.module.NodeDefinition;

public interface IContainerXmlGenerator {

  /**
   * Namespaces the generated element uses, so they can be declared on the document.
   */
  List<Namespace> getNamespaces(Container container);

  /**
   * Generate the XML wrapper element for a container
   */
  IElementWrapper generate(Container container, NodeDefinition nodeDefinition, IFlowTransformerContext context,
                           MuleConfigurationXmlGenerator xmlGenerator);

}
