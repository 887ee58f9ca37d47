/*
 * Guice module that replaces the shared-state contribution registry with the DFL implementation,
 * as a singleton.
 */
package org.mule.tooling.dfl.ui;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.Scopes;

import org.eclipse.xtext.ui.shared.contribution.ISharedStateContributionRegistry;

public class DFLOverridingModule implements Module {

  public void configure(Binder binder) {
    binder.bind(ISharedStateContributionRegistry.class).to(DFLSharedStateContributionRegistryImpl.class).in(Scopes.SINGLETON);
  }

}
