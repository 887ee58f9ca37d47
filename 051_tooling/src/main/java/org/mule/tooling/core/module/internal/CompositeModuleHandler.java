/*
 * Builds a group of module handlers from plugin configuration elements: each element named
 * "contribution" that carries an id becomes a SingleModuleHandler built from that element and id.
 * The constructor runs init straight away, so the group is complete once construction returns. The
 * inherited getModules then lists those handlers' modules in element order.
 */
package org.mule.tooling.core.module.internal;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IConfigurationElement;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.ModuleInitializationException;
import org.mule.tooling.core.module.MuleModule;

public class CompositeModuleHandler extends GroupModuleHandler<MuleModule> {

  public static final String CORE_CONTRIBUTION_ID = "contribution";

  public CompositeModuleHandler(String uniqueIdentifier, List<IConfigurationElement> configurationElements) {
    super(uniqueIdentifier);
    this.init(configurationElements);
  }

  /**
   * Elements with any other name are skipped without a log. A null or empty id only logs a
   * warning, and a handler that fails to initialize is logged and left out, so one bad element
   * never stops the rest.
   */
  protected void init(List<IConfigurationElement> configurationElements) {
    for (IConfigurationElement element : configurationElements) {
      String contributionType = element.getName();
      if (contributionType.equals(CORE_CONTRIBUTION_ID)) {
        String id = element.getAttribute("id");
        if (!StringUtils.isEmpty(id)) {
          try {
            IModuleHandler<MuleModule> singleModuleHandler = new SingleModuleHandler(element, id);
            this.addHandler(singleModuleHandler);
          } catch (ModuleInitializationException e) {
            MuleCorePlugin.logError("Unexpected error loading module", e);
          }
        } else {
          MuleCorePlugin.logWarning("Cannot create single module handler, it must have an id defined.");
        }
      }
    }
  }

  @Override
  public String toString() {
    return "CompositeModuleHandler [handlers=" + this.getHandlers() + ", uniqueIdentifier=" + this.getUniqueIdentifier() + "]";
  }

}
