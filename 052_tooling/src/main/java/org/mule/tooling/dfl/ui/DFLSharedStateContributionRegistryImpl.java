/*
 * Shared-state contribution registry that intercepts the module of Xtext's JDT shared
 * contribution. It overrides that module with CustomSharedContributionWithJDTModule, so the shared
 * state maps storages to URIs through the DFL mapper.
 */
package org.mule.tooling.dfl.ui;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.util.Modules;

import org.eclipse.xtext.ui.shared.internal.SharedContributionWithJDT;
import org.eclipse.xtext.ui.shared.internal.SharedStateContributionRegistryImpl;

public class DFLSharedStateContributionRegistryImpl extends SharedStateContributionRegistryImpl {

  @Inject
  public DFLSharedStateContributionRegistryImpl(Injector injector) {
    super(injector);
  }

  @Override
  protected Module getWrappedModule(Module module) {
    if (module instanceof SharedContributionWithJDT) {
      // Override the JDT contribution's storage mapper bindings with the DFL ones.
      return super.getWrappedModule(Modules.override(module).with(new CustomSharedContributionWithJDTModule()));
    }
    // All other contributed modules are wrapped unchanged.
    return super.getWrappedModule(module);
  }

}
