// Stand-in for outside code: org.mule.tooling.client.api.artifact.resources.ResourceLoader, with the members its callers use.
package org.mule.tooling.client.api.artifact.resources;

import java.io.InputStream;
import java.net.URL;
import java.util.Optional;

/** Finds resources of an artifact and of its dependencies. */
public interface ResourceLoader {

  InputStream getResourceAsStream(String resource);

  URL getResource(String resource);

  Optional<URL> findIn(String resource, String groupId, String artifactId, Optional<String> version, String classifier,
                       String type);

  Optional<InputStream> loadFrom(String resource, String groupId, String artifactId, Optional<String> version,
                                 String classifier, String type);
}
