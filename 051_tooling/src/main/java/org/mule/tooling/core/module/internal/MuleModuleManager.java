/*
 * Non-linked module manager holding one runtime version's core and external module lists as passed
 * in. The all-modules list is built once in the constructor, with core modules followed by
 * external ones.
 */
package org.mule.tooling.core.module.internal;

import java.util.List;

import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.MuleModule;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.collection.ListView;

/**
 * Implementation of a {@link BaseModuleManager} holding core and external
 * {@link MuleModule} elements.
 */
public class MuleModuleManager extends BaseModuleManager {

  private final List<MuleModule> coreModules;
  private final List<ExternalContributionMuleModule> externalModules;
  private final List<MuleModule> allModules;
  /**
   * Returned as is by getMuleVersion; nothing in this class changes it.
   */
  private String versionWithEeSign;

  public MuleModuleManager(List<MuleModule> coreModules, List<ExternalContributionMuleModule> externalModules, String versionWithEeSign) {
    this.coreModules = coreModules;
    this.versionWithEeSign = versionWithEeSign;
    this.allModules = ListView.<MuleModule>of(coreModules, externalModules);
    this.externalModules = externalModules;
  }

  @Override
  public List<MuleModule> getModules() {
    return allModules;
  }

  @Override
  public List<MuleModule> getCoreModules() {
    return coreModules;
  }

  @Override
  public List<ExternalContributionMuleModule> getExternalModules() {
    return externalModules;
  }

  /**
   * Only external modules are checked. Each is converted to a MuleExtension through CoreUtils and
   * compared with equals, so a core module never counts as containing an extension.
   */
  @Override
  public boolean containsExtension(MuleExtension extension) {
    return externalModules.stream().map(CoreUtils::getMuleExtensionFromModule).anyMatch(extension::equals);
  }

  @Override
  public String getMuleVersion() {
    return this.versionWithEeSign;
  }

}
