/*
 * Contract that each node of a LinkedModuleManager chain delegates to: the Mule version, a test
 * for whether an extension is held, and the full, core and external module lists.
 */
package org.mule.tooling.core.module.internal;

import java.util.List;

import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.MuleModule;
import org.mule.tooling.model.project.MuleExtension;

/**
 * Interface that provides custom methods used on {@link BaseModuleManager}
 * definitions
 */
public interface ILinkableModuleManager {

  public String getMuleVersion();

  public boolean containsExtension(MuleExtension extension);

  public List<MuleModule> getModules();

  public List<MuleModule> getCoreModules();

  public List<ExternalContributionMuleModule> getExternalModules();
}
