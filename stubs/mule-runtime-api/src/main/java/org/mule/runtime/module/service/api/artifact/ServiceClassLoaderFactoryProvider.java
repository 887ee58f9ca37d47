// Stand-in for outside code: gives the service class loader factory.
package org.mule.runtime.module.service.api.artifact;

public final class ServiceClassLoaderFactoryProvider {

  private ServiceClassLoaderFactoryProvider() {
  }

  public static ServiceClassLoaderFactory serviceClassLoaderFactory() {
    return new ServiceClassLoaderFactory();
  }
}
