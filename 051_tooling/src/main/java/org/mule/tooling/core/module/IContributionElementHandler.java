/*
 * Turns one contribution DOM element, in its namespace and artifact, into a node definition of
 * type T, possibly throwing CoreException.
 */
package org.mule.tooling.core.module;

import org.dom4j.Namespace;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.model.module.NodeDefinition;
import org.w3c.dom.Element;

public interface IContributionElementHandler<T extends NodeDefinition> {

  /*
   * Handle a contribution element. Return the generated definition
   */
  T handleElement(Namespace namespace, Element element, Artifact artifact, IModuleLoaderHandler moduleLoaderHandler)
      throws CoreException;

}
