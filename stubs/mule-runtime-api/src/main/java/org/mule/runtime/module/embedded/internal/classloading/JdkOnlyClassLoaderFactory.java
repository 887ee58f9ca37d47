// Stand-in for outside code: org.mule.runtime.module.embedded.internal.classloading.JdkOnlyClassLoaderFactory, with the members its callers use.
package org.mule.runtime.module.embedded.internal.classloading;

import java.util.Collections;
import java.util.Set;

/** Creates class loaders that expose the JDK only, plus the given boot packages of a parent. */
public final class JdkOnlyClassLoaderFactory {

  private JdkOnlyClassLoaderFactory() {}

  public static FilteringClassLoader create() {
    return new FilteringClassLoader(null, Collections.emptySet());
  }

  public static FilteringClassLoader create(ClassLoader parent, Set<String> bootPackages) {
    return new FilteringClassLoader(parent, bootPackages);
  }
}
