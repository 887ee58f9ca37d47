package org.mule.tooling.client.internal;

import java.util.Objects;

import org.mule.tooling.client.api.datasense.MetadataCacheFactory;

/**
 * The caller's metadata cache factory as seen in the tooling class loader: the bootstrap makes it with the caller's
 * object, whose class this loader does not share.
 */
public class MetadataCacheFactoryProxy implements MetadataCacheFactory {

  private final Object proxyTarget;

  public MetadataCacheFactoryProxy(Object proxyTarget) {
    Objects.requireNonNull(proxyTarget, "proxyTarget cannot be null");
    this.proxyTarget = proxyTarget;
  }

  public Object getProxyTarget() {
    return proxyTarget;
  }
}
