/*
 * Contract for loading the featured modules of one server definition into a module contribution
 * manager, reporting progress through the monitor.
 */
package org.mule.tooling.core.module;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.runtime.server.IServerDefinition;

public interface FeaturedModulesInitializer {

  void loadModulesFor(IServerDefinition serverDefinition, IModuleContributionManager moduleContributionManager,
                      IProgressMonitor monitor);
}
