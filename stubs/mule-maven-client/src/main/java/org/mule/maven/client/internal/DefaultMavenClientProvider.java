// Stand-in for outside code: the Maven client's provider, found through META-INF/services.
package org.mule.maven.client.internal;

import org.mule.maven.client.api.MavenClient;
import org.mule.maven.client.api.MavenClientProvider;
import org.mule.maven.client.api.model.MavenConfiguration;

/** Gives clients that resolve from the local repository of their configuration. */
public class DefaultMavenClientProvider implements MavenClientProvider {

  @Override
  public MavenClient createMavenClient(MavenConfiguration mavenConfiguration) {
    return new MuleMavenClient(mavenConfiguration);
  }
}
