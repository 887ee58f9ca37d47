package org.mule.tooling.core.m2;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.aether.DefaultRepositorySystemSession;

/**
 * Which scopes a dependency resolution takes (test and provided are left out by default) and, optionally, the
 * resolver to use instead of the default one. Each with/include/exclude call changes this configuration and
 * returns it.
 */
public class DependencyResolutionConfiguration {

  private boolean withTests;
  private boolean withProvided;
  private Function<Consumer<DefaultRepositorySystemSession>, ? extends IDependencyResolver> resolverFactory;

  public static DependencyResolutionConfiguration createDefault() {
    return new DependencyResolutionConfiguration();
  }

  public DependencyResolutionConfiguration includeTestScope() {
    withTests = true;
    return this;
  }

  public DependencyResolutionConfiguration excludeTestScope() {
    withTests = false;
    return this;
  }

  public DependencyResolutionConfiguration includeProvidedScope() {
    withProvided = true;
    return this;
  }

  public DependencyResolutionConfiguration excludeProvidedScope() {
    withProvided = false;
    return this;
  }

  public DependencyResolutionConfiguration withResolverFactory(
                                                               Function<Consumer<DefaultRepositorySystemSession>, ? extends IDependencyResolver> resolverFactory) {
    this.resolverFactory = resolverFactory;
    return this;
  }

  public boolean isWithTests() {
    return withTests;
  }

  public boolean isWithProvided() {
    return withProvided;
  }

  public Optional<Function<Consumer<DefaultRepositorySystemSession>, ? extends IDependencyResolver>> getResolverFactory() {
    return Optional.ofNullable(resolverFactory);
  }
}
