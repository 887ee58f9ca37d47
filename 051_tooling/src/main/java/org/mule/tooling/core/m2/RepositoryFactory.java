/*
 * Static helpers that build the studio's Repository from a pom's repository or from an Aether
 * RemoteRepository, and turn Aether policies into Mule Maven client ones. The private constructor
 * keeps the class from being instantiated.
 */
package org.mule.tooling.core.m2;

import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.repository.RepositoryPolicy;

/**
 * Converts the repository forms of the Maven model, of Aether and of the Mule Maven client into each other.
 */
public final class RepositoryFactory {

  private RepositoryFactory() {
  }

  /**
   * A repository of a POM; an absent policy element stays null.
   */
  public static Repository create(org.apache.maven.model.Repository repository) {
    return new Repository(repository.getId(), repository.getName(), repository.getUrl(), repository.getLayout(),
                          toAetherPolicy(repository.getReleases()), toAetherPolicy(repository.getSnapshots()));
  }

  public static Repository create(RemoteRepository repository) {
    // A RemoteRepository has no separate name, so its id is also used as the name and its content
    // type as the layout. getPolicy(false) is the release policy and getPolicy(true) the snapshot
    // one.
    return new Repository(repository.getId(), repository.getId(), repository.getUrl(), repository.getContentType(),
                          repository.getPolicy(false), repository.getPolicy(true));
  }

  public static org.mule.maven.client.api.model.RepositoryPolicy toPolicy(RepositoryPolicy policy) {
    // policy must not be null. The null policies that create keeps for undeclared elements cannot
    // be passed here.
    return org.mule.maven.client.api.model.RepositoryPolicy.newRepositoryPolicyBuilder()
        .enabled(policy.isEnabled())
        .updatePolicy(policy.getUpdatePolicy())
        .checksumPolicy(policy.getChecksumPolicy())
        .build();
  }

  public static org.mule.maven.client.api.model.RepositoryPolicy getDefaultReleasePolicy() {
    // The release and snapshot defaults are identical: enabled, daily updates, and a warning on
    // checksum mismatch.
    return toPolicy(new RepositoryPolicy(true, RepositoryPolicy.UPDATE_POLICY_DAILY, RepositoryPolicy.CHECKSUM_POLICY_WARN));
  }

  public static org.mule.maven.client.api.model.RepositoryPolicy getDefaultSnapshotPolicy() {
    return toPolicy(new RepositoryPolicy(true, RepositoryPolicy.UPDATE_POLICY_DAILY, RepositoryPolicy.CHECKSUM_POLICY_WARN));
  }

  private static RepositoryPolicy toAetherPolicy(org.apache.maven.model.RepositoryPolicy policy) {
    if (policy == null) {
      return null;
    }
    // Missing update or checksum values fall back to daily and warn, matching the client defaults
    // above. For example, a releases element holding only enabled=false becomes disabled, daily,
    // warn.
    return new RepositoryPolicy(policy.isEnabled(),
                                policy.getUpdatePolicy() != null ? policy.getUpdatePolicy() : RepositoryPolicy.UPDATE_POLICY_DAILY,
                                policy.getChecksumPolicy() != null ? policy.getChecksumPolicy() : RepositoryPolicy.CHECKSUM_POLICY_WARN);
  }
}
