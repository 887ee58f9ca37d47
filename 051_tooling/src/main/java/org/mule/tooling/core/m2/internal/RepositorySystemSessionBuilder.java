/*
 * Fluent builder for an Aether repository session in which every setting is optional and build
 * supplies defaults for what was not set. Setters only store values; all work happens in build,
 * which creates a new session on each call. A repository system must be given, since build asks it
 * for the local repository manager.
 */
package org.mule.tooling.core.m2.internal;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.repository.internal.MavenRepositorySystemUtils;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositoryListener;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.collection.DependencySelector;
import org.eclipse.aether.repository.LocalRepository;
import org.eclipse.aether.transfer.TransferListener;
import org.eclipse.aether.util.graph.selector.AndDependencySelector;
import org.eclipse.aether.util.graph.selector.ExclusionDependencySelector;
import org.eclipse.aether.util.graph.selector.OptionalDependencySelector;
import org.eclipse.aether.util.graph.selector.ScopeDependencySelector;

public class RepositorySystemSessionBuilder {

  private Booter.UpdatePolicy updatePolicy;
  private RepositorySystem repositorySystem;
  private String localRepository;
  private TransferListener transferListener;
  private RepositoryListener repositoryListener;
  private DependencySelector dependencySelector;
  private boolean offline;


  public static RepositorySystemSessionBuilder newInstance() {
    return new RepositorySystemSessionBuilder();
  }

  private RepositorySystemSessionBuilder() {
  }

  public RepositorySystemSessionBuilder withUpdatePolicy(Booter.UpdatePolicy updatePolicy) {
    this.updatePolicy = updatePolicy;
    return this;
  }

  public RepositorySystemSessionBuilder withRepositorySystem(RepositorySystem repositorySystem) {
    this.repositorySystem = repositorySystem;
    return this;
  }

  public RepositorySystemSessionBuilder withLocalRepository(String localRepository) {
    this.localRepository = localRepository;
    return this;
  }

  public RepositorySystemSessionBuilder withTransferListener(TransferListener transferListener) {
    this.transferListener = transferListener;
    return this;
  }

  public RepositorySystemSessionBuilder withRepositoryListener(RepositoryListener repositoryListener) {
    this.repositoryListener = repositoryListener;
    return this;
  }

  public RepositorySystemSessionBuilder withDependencySelector(DependencySelector dependencySelector) {
    this.dependencySelector = dependencySelector;
    return this;
  }


  public RepositorySystemSessionBuilder offline(boolean offline) {
    this.offline = offline;
    return this;
  }

  /**
   * Defaults: the local repository comes from MavenCore.getM2repoPath when none is set. Console
   * listeners are used for transfer and repository events, getDefaultSelector supplies the
   * dependency selector, and the update policy is NEVER. Offline stays false unless offline(true)
   * was called.
   */
  public RepositorySystemSession build() {
    DefaultRepositorySystemSession session = MavenRepositorySystemUtils.newSession();

    // StringUtils.isNotBlank treats null, empty and whitespace-only paths alike, so any of them
    // falls back to the default repository path.
    String repo = StringUtils.isNotBlank(localRepository) ? localRepository : MavenCore.getM2repoPath();
    LocalRepository localRepo = new LocalRepository(repo);
    session.setLocalRepositoryManager(repositorySystem.newLocalRepositoryManager(session, localRepo));
    session.setTransferListener(transferListener != null ? transferListener : new ConsoleTransferListener());
    session.setRepositoryListener(repositoryListener != null ? repositoryListener : new ConsoleRepositoryListener());
    session.setDependencySelector(dependencySelector != null ? dependencySelector : getDefaultSelector());
    session.setUpdatePolicy(updatePolicy == null ? Booter.UpdatePolicy.NEVER.getValue() : updatePolicy.getValue());
    session.setOffline(offline);

    return session;
  }

  /**
   * A dependency is selected only if all three selectors accept it. The varargs scope selector
   * excludes transitive system and runtime dependencies, optional transitive dependencies are
   * skipped, and declared exclusions are applied. A new instance is built on each call.
   */
  public static DependencySelector getDefaultSelector() {
    return new AndDependencySelector(new ScopeDependencySelector("system", "runtime"),
                                     new OptionalDependencySelector(),
                                     new ExclusionDependencySelector());
  }
}
