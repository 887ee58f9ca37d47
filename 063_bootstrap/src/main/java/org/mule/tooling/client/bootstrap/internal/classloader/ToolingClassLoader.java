package org.mule.tooling.client.bootstrap.internal.classloader;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of one bootstrapped tooling client, named after its versions so that it can be told apart from the
 * loaders of other bootstraps.
 */
public class ToolingClassLoader extends URLClassLoader {

  static {
    registerAsParallelCapable();
  }

  private final String muleVersion;
  private final String toolingVersion;
  private final int id;

  public ToolingClassLoader(String muleVersion, String toolingVersion, int id, URL[] urls, ClassLoader parent) {
    super(urls, parent);
    this.muleVersion = muleVersion;
    this.toolingVersion = toolingVersion;
    this.id = id;
  }

  @Override
  public String toString() {
    return String.format("ToolingClassLoader[muleVersion=%s, toolingVersion=%s, id=%s]", muleVersion, toolingVersion, id);
  }
}
