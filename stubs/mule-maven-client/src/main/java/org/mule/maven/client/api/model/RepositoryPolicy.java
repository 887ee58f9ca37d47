// Stand-in for outside code: org.mule.maven.client.api.model.RepositoryPolicy, with the members its callers use.
package org.mule.maven.client.api.model;

/** Whether a repository serves one kind of artifacts (releases or snapshots), and how it updates. */
public class RepositoryPolicy {

  private boolean enabled = true;

  private RepositoryPolicy() {}

  public static RepositoryPolicyBuilder newRepositoryPolicyBuilder() {
    return new RepositoryPolicyBuilder();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public static class RepositoryPolicyBuilder {

    private final RepositoryPolicy policy = new RepositoryPolicy();

    public RepositoryPolicyBuilder enabled(boolean enabled) {
      policy.enabled = enabled;
      return this;
    }

    public RepositoryPolicy build() {
      return policy;
    }
  }
}
