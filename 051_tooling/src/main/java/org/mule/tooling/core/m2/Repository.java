package org.mule.tooling.core.m2;

import java.util.Objects;

import org.eclipse.aether.repository.RepositoryPolicy;
import org.mule.tooling.core.auth.PlatformUrls;

/**
 * A Maven repository declared by a project or the settings: id, name, URL, layout and its release and snapshot
 * policies (null when not declared).
 */
public class Repository {

  private final String id;
  private final String name;
  private final String url;
  private final String layout;
  private final RepositoryPolicy releasePolicy;
  private final RepositoryPolicy snapshotPolicy;

  public Repository(String id, String name, String url, String layout, RepositoryPolicy releasePolicy,
                    RepositoryPolicy snapshotPolicy) {
    this.id = id;
    this.name = name;
    this.url = url;
    this.layout = layout;
    this.releasePolicy = releasePolicy;
    this.snapshotPolicy = snapshotPolicy;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }

  public String getLayout() {
    return layout;
  }

  public RepositoryPolicy getReleasePolicy() {
    return releasePolicy;
  }

  public RepositoryPolicy getSnapshotPolicy() {
    return snapshotPolicy;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Repository)) {
      return false;
    }
    Repository other = (Repository) obj;
    return Objects.equals(id, other.id) && Objects.equals(url, other.url);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, url);
  }

  @Override
  public String toString() {
    return id + " (" + url + ")";
  }

  public static Builder builder() {
    return new Builder();
  }

  /** Makes the repositories that the studio declares itself. */
  public static final class Builder {

    /** The Exchange Maven facade, under the id, name and URL a new project's pom gives it. */
    public Repository exchangeRepo() {
      return new Repository(ExchangeMavenFacade.getCurrentId(), ExchangeMavenFacade.getCurrentName(),
                            PlatformUrls.getMavenFacadeUrl(), "default", null, null);
    }
  }
}
