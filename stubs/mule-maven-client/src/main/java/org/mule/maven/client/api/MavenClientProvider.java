// Stand-in for outside code: org.mule.maven.client.api.MavenClientProvider, with the members its callers use.
package org.mule.maven.client.api;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.mule.maven.client.api.model.MavenConfiguration;

/** Creates Maven clients; implementations are found through {@link ServiceLoader}. */
public interface MavenClientProvider {

  static MavenClientProvider discoverProvider(ClassLoader classLoader) {
    Iterator<MavenClientProvider> providers = ServiceLoader.load(MavenClientProvider.class, classLoader).iterator();
    if (!providers.hasNext()) {
      throw new IllegalStateException("No implementation of " + MavenClientProvider.class.getName() + " found");
    }
    return providers.next();
  }

  MavenClient createMavenClient(MavenConfiguration mavenConfiguration);
}
