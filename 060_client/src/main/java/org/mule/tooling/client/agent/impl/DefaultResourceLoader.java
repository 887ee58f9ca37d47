/*
 * Adapts the artifact-level resource loader to the client ResourceLoader interface. Both lookups,
 * as URL and as stream, are delegated to the wrapped loader with the resource name unchanged.
 */
package org.mule.tooling.client.agent.impl;

import java.io.InputStream;
import java.net.URL;

import org.mule.tooling.client.api.ResourceLoader;

public class DefaultResourceLoader implements ResourceLoader {

  private org.mule.tooling.client.api.artifact.resources.ResourceLoader loader;

  public DefaultResourceLoader(org.mule.tooling.client.api.artifact.resources.ResourceLoader loader) {
    this.loader = loader;
  }

  @Override
  public URL getResource(String resource) {
    return loader.getResource(resource);
  }

  @Override
  public InputStream getResourceAsStream(String resource) {
    return loader.getResourceAsStream(resource);
  }

}
