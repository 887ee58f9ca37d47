// Stand-in for outside code: org.mule.maven.client.test.MavenTestHelper, with the members its callers use.
package org.mule.maven.client.test;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.client.api.model.RemoteRepository;

/** Maven configurations for tests. */
public class MavenTestHelper {

  private static final String PUBLIC_REPOSITORY = "https://repository.garletia.org/nexus/content/repositories/public/";
  private static final String PRIVATE_REPOSITORY = "https://repository.garletia.org/nexus/content/repositories/private/";
  private static final String MAVEN_CENTRAL = "https://repo.maven.apache.org/maven2/";

  private MavenTestHelper() {}

  /**
   * The local repository given by "maven.repo.local", or else the user's, with the enterprise repositories (public,
   * private) and Maven Central as remotes.
   */
  public static MavenConfiguration.MavenConfigurationBuilder createDefaultEnterpriseMavenConfigurationBuilder() {
    String localRepository = System.getProperty("maven.repo.local");
    File localRepositoryFolder = localRepository != null ? new File(localRepository)
        : new File(new File(System.getProperty("user.home"), ".m2"), "repository");
    return MavenConfiguration.newMavenConfigurationBuilder()
        .localMavenRepositoryLocation(localRepositoryFolder)
        .remoteRepository(remoteRepository("mulesoft-public", PUBLIC_REPOSITORY))
        .remoteRepository(remoteRepository("mulesoft-private", PRIVATE_REPOSITORY))
        .remoteRepository(remoteRepository("mavenCentral", MAVEN_CENTRAL));
  }

  private static RemoteRepository remoteRepository(String id, String url) {
    try {
      return new RemoteRepository.RemoteRepositoryBuilder().id(id).url(new URL(url)).build();
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
