// Stand-in for outside code: the runtime's Maven client (only the members the parts call).
package org.mule.maven.client.api.model;

import java.net.URL;
import java.util.Optional;

public class RemoteRepository {

  private final String id;
  private final URL url;
  private final Authentication authentication;

  public RemoteRepository(String id, URL url, Authentication authentication) {
    this.id = id;
    this.url = url;
    this.authentication = authentication;
  }

  public String getId() {
    return id;
  }

  public URL getUrl() {
    return url;
  }

  public Optional<Authentication> getAuthentication() {
    return Optional.ofNullable(authentication);
  }

  private RepositoryPolicy releasePolicy;
  private RepositoryPolicy snapshotPolicy;

  public Optional<RepositoryPolicy> getReleasePolicy() {
    return Optional.ofNullable(releasePolicy);
  }

  public Optional<RepositoryPolicy> getSnapshotPolicy() {
    return Optional.ofNullable(snapshotPolicy);
  }

  /** Builder of a remote repository; without a policy both releases and snapshots are enabled. */
  public static class RemoteRepositoryBuilder {

    private String id;
    private URL url;
    private Authentication authentication;
    private RepositoryPolicy releasePolicy;
    private RepositoryPolicy snapshotPolicy;

    public RemoteRepositoryBuilder id(String id) {
      this.id = id;
      return this;
    }

    public RemoteRepositoryBuilder url(URL url) {
      this.url = url;
      return this;
    }

    public RemoteRepositoryBuilder authentication(Authentication authentication) {
      this.authentication = authentication;
      return this;
    }

    public RemoteRepositoryBuilder releasesPolicy(RepositoryPolicy releasePolicy) {
      this.releasePolicy = releasePolicy;
      return this;
    }

    public RemoteRepositoryBuilder snapshotsPolicy(RepositoryPolicy snapshotPolicy) {
      this.snapshotPolicy = snapshotPolicy;
      return this;
    }

    public RemoteRepositoryBuilder releasePolicy(RepositoryPolicy releasePolicy) {
      return releasesPolicy(releasePolicy);
    }

    public RemoteRepositoryBuilder snapshotPolicy(RepositoryPolicy snapshotPolicy) {
      return snapshotsPolicy(snapshotPolicy);
    }

    public RemoteRepository build() {
      if (id == null || url == null) {
        throw new IllegalStateException("A remote repository needs an id and a URL");
      }
      RemoteRepository repository = new RemoteRepository(id, url, authentication);
      repository.releasePolicy = releasePolicy;
      repository.snapshotPolicy = snapshotPolicy;
      return repository;
    }
  }
}
