/*
 * Defines a root index classifier named "external ref" that has no parent classifier. getInstance
 * builds it through Eclipse context injection, using the platform plugin's service context.
 */
package org.mule.tooling.platform.indexer.classifier;

import jakarta.inject.Singleton;

import java.util.Optional;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.mule.tooling.platform.PlatformPlugin;
import org.mule.tooling.platform.indexer.IIndexClassifier;

@Singleton
public class ExternalReferencesClassifier implements IIndexClassifier {

  @Override
  public Optional<IIndexClassifier> getParent() {
    return Optional.empty();

  }

  @Override
  public String getName() {
    return "external ref";
  }

  /**
   * Each call goes through ContextInjectionFactory.make, so injection into the class is done by
   * the service context.
   */
  public static ExternalReferencesClassifier getInstance() {
    return ContextInjectionFactory.make(ExternalReferencesClassifier.class, PlatformPlugin.getServiceContext());
  }
}
