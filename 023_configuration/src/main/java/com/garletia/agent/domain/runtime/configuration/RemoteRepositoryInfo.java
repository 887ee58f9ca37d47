/*
 * Immutable description of a repository, built only through the nested builder because the
 * constructor is private. Instances compare by id, URL and authentication flag together.
 */
package com.garletia.agent.domain.runtime.configuration;

import java.util.Objects;

/**
 * A Maven repository the runtime resolves from: its id, its URL and whether it needs credentials.
 */
public class RemoteRepositoryInfo {

  private final String id;
  private final String url;
  private final boolean authenticated;

  private RemoteRepositoryInfo(String id, String url, boolean authenticated) {
    this.id = id;
    this.url = url;
    this.authenticated = authenticated;
  }

  public String getId() {
    return id;
  }

  public String getUrl() {
    return url;
  }

  public boolean isAuthenticated() {
    return authenticated;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof RemoteRepositoryInfo)) {
      return false;
    }
    RemoteRepositoryInfo other = (RemoteRepositoryInfo) o;
    // The flag takes part in equality, so the same id and URL with and without credentials are two
    // different repositories in a set or map.
    return authenticated == other.authenticated && Objects.equals(id, other.id) && Objects.equals(url, other.url);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, url, authenticated);
  }

  /**
   * Builds a {@link RemoteRepositoryInfo}.
   */
  public static class RemoteRepositoryInfoBuilder {

    private String id;
    private String url;
    /**
     * Defaults to false. withAuthentication can only set it to true.
     */
    private boolean authenticated;

    public RemoteRepositoryInfoBuilder withId(String id) {
      this.id = id;
      return this;
    }

    public RemoteRepositoryInfoBuilder withUrl(String url) {
      this.url = url;
      return this;
    }

    public RemoteRepositoryInfoBuilder withAuthentication() {
      this.authenticated = true;
      return this;
    }

    public RemoteRepositoryInfo build() {
      // Each call makes a new instance from the builder's current values, and an id or URL never
      // set stays null.
      return new RemoteRepositoryInfo(id, url, authenticated);
    }
  }
}
