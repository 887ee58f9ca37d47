/*
 * Builds MuleModule instances from extension configuration elements. The constructor passes the
 * list to init, which creates a module from the id attribute of each element named "module",
 * initializes it from that element, and keeps the modules in list order. Elements with other names
 * are ignored, and a module whose initialization throws CoreException is logged and left out.
 */
package org.mule.tooling.core.module.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.MuleModule;

public class CategoryModuleHandler {

  /**
   * Returned directly by getModules; init only appends, so calling it again adds modules next to
   * the earlier ones.
   */
  List<MuleModule> muleCategories = new ArrayList<MuleModule>();
  private static final String CATEGORY_ELEMENT = "module";

  public CategoryModuleHandler(List<IConfigurationElement> configurationElements) {
    init(configurationElements);
  }

  public void init(List<IConfigurationElement> configurationElements) {
    for (IConfigurationElement element : configurationElements) {
      String type = element.getName();
      if (CATEGORY_ELEMENT.equals(type)) {
        doInit(element);
      }
    }
  }

  private void doInit(IConfigurationElement element) {
    final MuleModule muleModule = new MuleModule(element.getAttribute("id"));
    try {
      muleModule.initialize(element);
      addModule(muleModule);
    } catch (CoreException e) {
      MuleCorePlugin.logError("Could not initialize categories", e);
    }
  }

  private void addModule(MuleModule muleModule) {
    muleCategories.add(muleModule);
  }

  public List<MuleModule> getModules() {
    return muleCategories;
  }
}
