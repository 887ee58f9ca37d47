// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.globalconfig.api;

import org.mule.maven.client.api.model.Authentication;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.client.api.model.RemoteRepository;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The runtime's global configuration, read from the system properties
 * muleRuntimeConfig.maven.repositories.&lt;id&gt;.url (and .username / .password).
 */
public final class GlobalConfigLoader {

  private static final String PREFIX = "muleRuntimeConfig.maven.repositories.";
  private static MavenConfiguration mavenConfig;

  private GlobalConfigLoader() {}

  public static synchronized void reset() {
    mavenConfig = null;
  }

  /**
   * Only system properties feed this stub's Maven configuration, and it holds only remote
   * repositories with their credentials; the runtime's own loader also reads its configuration
   * file from the conf folder and sets more Maven options.
   */
  public static synchronized MavenConfiguration getMavenConfig() {
    if (mavenConfig == null) {
      TreeSet<String> ids = new TreeSet<>();
      for (String name : System.getProperties().stringPropertyNames()) {
        if (name.startsWith(PREFIX) && name.endsWith(".url")) {
          ids.add(name.substring(PREFIX.length(), name.length() - ".url".length()));
        }
      }
      List<RemoteRepository> repositories = new ArrayList<>();
      for (String id : ids) {
        String username = System.getProperty(PREFIX + id + ".username");
        Authentication authentication =
            username == null ? null : new Authentication(username, System.getProperty(PREFIX + id + ".password"));
        try {
          repositories.add(new RemoteRepository(id, new URL(System.getProperty(PREFIX + id + ".url")), authentication));
        } catch (MalformedURLException e) {
          throw new IllegalArgumentException("Invalid URL for Maven repository " + id, e);
        }
      }
      mavenConfig = new MavenConfiguration(repositories);
    }
    return mavenConfig;
  }
}
