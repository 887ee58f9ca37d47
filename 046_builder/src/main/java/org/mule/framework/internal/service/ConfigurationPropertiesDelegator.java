package org.mule.framework.internal.service;

import java.util.Optional;

import org.mule.runtime.api.component.ConfigurationProperties;

/**
 * The configuration properties registered in a framework's context; they resolve through the
 * artifact's properties once the artifact is set up, and resolve nothing before.
 */
public class ConfigurationPropertiesDelegator implements ConfigurationProperties {

  private volatile ConfigurationProperties delegate;

  public void setDelegate(ConfigurationProperties delegate) {
    this.delegate = delegate;
  }

  @Override
  public Optional<String> resolveStringProperty(String property) {
    ConfigurationProperties current = delegate;
    return current != null ? current.resolveStringProperty(property) : Optional.empty();
  }
}
