/*
 * Guice module that sends every lookup of the three Xtext storage-to-URI mapper types to
 * DFLStorage2UriMapperJavaImpl. It is installed as an override of the JDT shared contribution.
 */
package org.mule.tooling.dfl.ui;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.Scopes;

import org.eclipse.xtext.ui.resource.IStorage2UriMapperContribution;
import org.eclipse.xtext.ui.resource.IStorage2UriMapperJdtExtensions;
import org.eclipse.xtext.ui.resource.Storage2UriMapperJavaImpl;

public class CustomSharedContributionWithJDTModule implements Module {

  @Override
  public void configure(Binder binder) {
    binder.install(new Module() {
      @Override
      public void configure(Binder binder) {
        binder.bind(IStorage2UriMapperJdtExtensions.class).to(DFLStorage2UriMapperJavaImpl.class);
        binder.bind(IStorage2UriMapperContribution.class).to(DFLStorage2UriMapperJavaImpl.class);
        binder.bind(Storage2UriMapperJavaImpl.class).to(DFLStorage2UriMapperJavaImpl.class);
        // The three type bindings are linked to the DFLStorage2UriMapperJavaImpl key. Scoping that
        // key as a singleton makes all of them resolve to one shared instance instead of three.
        binder.bind(DFLStorage2UriMapperJavaImpl.class).in(Scopes.SINGLETON);

      }
    });

  }

}
