// Stand-in for outside code: org.mule.runtime.module.embedded.internal.classloading.FilteringClassLoader, with the members its callers use.
package org.mule.runtime.module.embedded.internal.classloading;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;

/**
 * A class loader that sees the JDK's classes and, from a delegate, only the classes and resources of the exported
 * packages.
 */
public class FilteringClassLoader extends ClassLoader {

  private final ClassLoader delegate;
  private final Set<String> exportedPackages;

  public FilteringClassLoader(ClassLoader delegate, Set<String> exportedPackages) {
    super(ClassLoader.getPlatformClassLoader());
    this.delegate = delegate;
    this.exportedPackages = exportedPackages;
  }

  private boolean isExported(String name, char separator) {
    return exportedPackages.stream().anyMatch(p -> name.startsWith(p.replace('.', separator) + separator));
  }

  @Override
  protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
    if (delegate != null && isExported(name, '.')) {
      return delegate.loadClass(name);
    }
    return super.loadClass(name, resolve);
  }

  @Override
  public URL getResource(String name) {
    if (delegate != null && isExported(name, '/')) {
      return delegate.getResource(name);
    }
    return super.getResource(name);
  }

  @Override
  public Enumeration<URL> getResources(String name) throws IOException {
    if (delegate != null && isExported(name, '/')) {
      return delegate.getResources(name);
    }
    return super.getResources(name);
  }
}
