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

  private String updatePolicy;
  private String checksumPolicy;

  public String getUpdatePolicy() {
    return updatePolicy;
  }

  public String getChecksumPolicy() {
    return checksumPolicy;
  }

  public static class RepositoryPolicyBuilder {

    private final RepositoryPolicy policy = new RepositoryPolicy();

    public RepositoryPolicyBuilder enabled(boolean enabled) {
      policy.enabled = enabled;
      return this;
    }

    public RepositoryPolicyBuilder updatePolicy(String updatePolicy) {
      policy.updatePolicy = updatePolicy;
      return this;
    }

    public RepositoryPolicyBuilder checksumPolicy(String checksumPolicy) {
      policy.checksumPolicy = checksumPolicy;
      return this;
    }

    public RepositoryPolicy build() {
      return policy;
    }
  }
}
