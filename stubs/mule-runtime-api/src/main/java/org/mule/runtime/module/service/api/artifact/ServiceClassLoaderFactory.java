// Stand-in for outside code: makes the class loader of a service artifact.
package org.mule.runtime.module.service.api.artifact;

import java.net.URL;
import java.net.URLClassLoader;

public class ServiceClassLoaderFactory {

  public ClassLoader create(String serviceName, URL serviceLocation, ClassLoader parent) {
    return new URLClassLoader(serviceName, new URL[] {serviceLocation}, parent);
  }
}
