/*
 * Every ToolingArtifact call is passed unchanged to the wrapped DefaultToolingArtifact, so the
 * wrapper keeps no state but that reference and returns the delegate's own objects. By-name calls
 * other than dispose go to the delegate's dispatch, not to the forwarding methods here.
 */
package org.mule.tooling.client.internal;

import java.util.Map;
import java.util.Optional;

import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.api.artifact.ast.ArtifactAst;
import org.mule.tooling.client.api.artifact.resources.ResourceLoader;
import org.mule.tooling.client.api.component.location.ComponentLocationService;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingService;
import org.mule.tooling.client.api.datasense.DataSenseService;
import org.mule.tooling.client.api.dataweave.DataWeaveService;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.tooling.client.api.introspection.IntrospectionService;
import org.mule.tooling.client.api.metadata.MetadataService;
import org.mule.tooling.client.api.sampledata.SampleDataService;
import org.mule.tooling.client.api.value.provider.ValueProviderService;

/**
 * The tooling artifact the client hands out: it answers through the artifact it wraps, and a client subclass adds what
 * disposing it means to the client (leaving the client's cache). A dispose called by name goes through {@link #dispose}
 * too.
 */
public class ToolingArtifactWrapper implements ToolingArtifact, Command {

  private final DefaultToolingArtifact delegate;

  /**
   * There is no null check here: a null delegate fails only at the first forwarded call, with a
   * NullPointerException.
   */
  public ToolingArtifactWrapper(DefaultToolingArtifact delegate) {
    this.delegate = delegate;
  }

  @Override
  public String getId() {
    return delegate.getId();
  }

  @Override
  public Optional<ToolingArtifact> getParent() {
    return delegate.getParent();
  }

  @Override
  public Map<String, String> getProperties() {
    return delegate.getProperties();
  }

  @Override
  public ConnectivityTestingService connectivityTestingService() {
    return delegate.connectivityTestingService();
  }

  @Override
  public MetadataService metadataService() {
    return delegate.metadataService();
  }

  @Override
  public DataSenseService dataSenseService() {
    return delegate.dataSenseService();
  }

  @Override
  public DataWeaveService dataWeaveService() {
    return delegate.dataWeaveService();
  }

  @Override
  public ValueProviderService valueProviderService() {
    return delegate.valueProviderService();
  }

  public Feature<SampleDataService> sampleDataService() {
    // The delegate's Feature is returned as is, so the delegate decides whether sample data is
    // enabled.
    return delegate.sampleDataService();
  }

  @Override
  public Feature<ResourceLoader> getResourceLoader() {
    return delegate.getResourceLoader();
  }

  @Override
  public ComponentLocationService componentLocationService() {
    return delegate.componentLocationService();
  }

  @Override
  public IntrospectionService introspectionService() {
    return delegate.introspectionService();
  }

  @Override
  public ArtifactAst getArtifactAst() {
    return delegate.getArtifactAst();
  }

  @Override
  public void dispose() {
    // Only the delegate is disposed here; a subclass that overrides this adds its own steps.
    delegate.dispose();
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    // Handled here rather than by the delegate, because the delegate is a separate object and
    // could not reach an override of this dispose. A null method name throws a
    // NullPointerException at this check.
    if (methodName.equals("dispose")) {
      dispose();
      // dispose has no result, so the by-name call answers null.
      return null;
    }
    return delegate.invokeMethod(methodName, classes, arguments);
  }
}
