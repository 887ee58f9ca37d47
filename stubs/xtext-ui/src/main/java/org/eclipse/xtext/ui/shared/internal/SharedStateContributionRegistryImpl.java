// Stand-in for Xtext UI's org.eclipse.xtext.ui.shared.internal.SharedStateContributionRegistryImpl: the shared state's
// contributing modules, each wrapped before its bindings are used.
package org.eclipse.xtext.ui.shared.internal;

import java.util.List;

import org.eclipse.xtext.ui.shared.contribution.ISharedStateContributionRegistry;

import com.google.inject.Injector;
import com.google.inject.Module;

public class SharedStateContributionRegistryImpl implements ISharedStateContributionRegistry {

  private final Injector injector;

  public SharedStateContributionRegistryImpl(Injector injector) {
    this.injector = injector;
  }

  /** The injectors of the contributions: the JDT one, wrapped. */
  public List<Injector> getContributingInjectors() {
    return List.of(injector.createChildInjector(getWrappedModule(new SharedContributionWithJDT())));
  }

  protected Module getWrappedModule(Module module) {
    return module;
  }
}
