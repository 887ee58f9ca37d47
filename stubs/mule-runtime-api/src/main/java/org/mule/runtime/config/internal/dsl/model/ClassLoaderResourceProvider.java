// Stand-in for outside code: org.mule.runtime.config.internal.dsl.model.ClassLoaderResourceProvider, with the members its callers use.
package org.mule.runtime.config.internal.dsl.model;

import java.io.InputStream;

/** Opens the resources a configuration refers to through an artifact's class loader. */
public class ClassLoaderResourceProvider {

  private final ClassLoader classLoader;

  public ClassLoaderResourceProvider(ClassLoader classLoader) {
    this.classLoader = classLoader;
  }

  public InputStream getResourceAsStream(String uri) {
    return classLoader.getResourceAsStream(uri);
  }
}
