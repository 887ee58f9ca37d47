// Stand-in for outside code: org.mule.runtime.module.artifact.api.descriptor.ClassLoaderConfiguration, with the members its callers use.
package org.mule.runtime.module.artifact.api.descriptor;

import java.net.URL;

/** What an artifact's class loader is made of: its URLs, the artifact's own first. */
public class ClassLoaderConfiguration {

  private final URL[] urls;

  public ClassLoaderConfiguration(URL[] urls) {
    this.urls = urls;
  }

  public URL[] getUrls() {
    return urls;
  }
}
