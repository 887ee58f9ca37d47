// Stand-in for Xtext UI's org.eclipse.xtext.ui.shared.internal.SharedContributionWithJDT: the shared state's Java
// (JDT) contribution: the storage mapper of Java classpath roots.
package org.eclipse.xtext.ui.shared.internal;

import org.eclipse.xtext.ui.resource.IStorage2UriMapperContribution;
import org.eclipse.xtext.ui.resource.IStorage2UriMapperJdtExtensions;
import org.eclipse.xtext.ui.resource.Storage2UriMapperJavaImpl;

import com.google.inject.Binder;
import com.google.inject.Module;

public class SharedContributionWithJDT implements Module {

  @Override
  public void configure(Binder binder) {
    binder.bind(IStorage2UriMapperJdtExtensions.class).to(Storage2UriMapperJavaImpl.class);
    binder.bind(IStorage2UriMapperContribution.class).to(Storage2UriMapperJavaImpl.class);
  }
}
