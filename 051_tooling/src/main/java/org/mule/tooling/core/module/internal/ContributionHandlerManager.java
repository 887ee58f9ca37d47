/*
 * Keeps a process-wide map from a node name to the handler plugged in for it through the
 * contributionhandler extension point. The map is filled once, when the lazily initialized holder
 * class creates the only instance, and afterwards it is only read through
 * getContributionElementHandler.
 */
package org.mule.tooling.core.module.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.IContributionElementHandler;

/**
 * Handles registry for contributions types based on extension points
 */
public class ContributionHandlerManager {

  private static final String CONTRIBUTION_HANDLER_ELEMENT_ID = "contribution-handler";
  private Map<String, IContributionElementHandler<?>> contributionHandlers = new HashMap<String, IContributionElementHandler<?>>();

  private static class ContributionHandlerManagerHolder {
    private static ContributionHandlerManager INSTANCE = new ContributionHandlerManager();
  }

  public static ContributionHandlerManager instance() {
    return ContributionHandlerManagerHolder.INSTANCE;
  }

  private ContributionHandlerManager() {
    this.initContributionsHandlers();
  }

  /**
   * Returns null when no handler was registered under the given name.
   */
  public IContributionElementHandler<?> getContributionElementHandler(String nodeName) {
    return contributionHandlers.get(nodeName);
  }

  private void initContributionsHandlers() {
    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IConfigurationElement[] elements = registry.getConfigurationElementsFor("org.mule.tooling.core.contributionhandler");
    for (IConfigurationElement element : elements) {
      try {
        if (element.getName().equals(CONTRIBUTION_HANDLER_ELEMENT_ID)) {
          // The class is instantiated before the name is checked. A creation failure surfaces as
          // CoreException, which is logged and skips just this element.
          IContributionElementHandler<?> handler = (IContributionElementHandler<?>) element
              .createExecutableExtension("class");
          String attribute = element.getAttribute("name");
          // Only CoreException is caught below, so this RuntimeException escapes the constructor
          // and the instance is never created.
          if (attribute == null) {
            throw new RuntimeException("The contribution-handler extensions need to have a name");
          }
          // A later element with the same name replaces the earlier handler.
          this.contributionHandlers.put(attribute, handler);
        }
      } catch (CoreException e) {
        MuleCorePlugin.getLog().log(e.getStatus());
      }
    }
  }

}
