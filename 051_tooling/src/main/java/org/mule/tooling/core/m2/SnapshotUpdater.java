package org.mule.tooling.core.m2;

import static org.mule.tooling.core.auth.PlatformUrls.getMavenFacadeUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.maven.settings.Settings;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.repository.LocalRepositoryManager;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.resolution.VersionRequest;
import org.eclipse.aether.resolution.VersionResolutionException;
import org.eclipse.aether.resolution.VersionResult;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.internal.Booter;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.m2.internal.RepositorySystemSessionBuilder;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.exchange.ExchangeAsset;

/**
 * Finds whether the repositories of a project hold a newer build of a snapshot asset than the local repository: the
 * snapshot version is resolved against the repositories' metadata (fetched again, whatever their update policy), and
 * the build it names differs when the local repository lacks its file.
 */
public final class SnapshotUpdater {

  private SnapshotUpdater() {
  }

  /**
   * Resolves the snapshot off the calling thread, against the project's repositories, the user's, and Exchange's.
   */
  public static CompletableFuture<SnapshotResult> resolveSnapshot(IMuleProject muleProject, ExchangeAsset asset) {
    File localRepository = new File(MavenCore.getM2repoPath());
    List<RemoteRepository> repositories = getRepositories(muleProject);
    Artifact artifact = new DefaultArtifact(asset.getGroupId(), asset.getArtifactId(), asset.getClassifier(), "jar",
                                            asset.getVersion());
    return CompletableFuture.supplyAsync(() -> resolveSnapshot(localRepository, repositories, artifact));
  }

  static SnapshotResult resolveSnapshot(File localRepository, List<RemoteRepository> repositories, Artifact artifact) {
    RepositorySystem system = Booter.newRepositorySystem();
    try {
      RepositorySystemSession session = RepositorySystemSessionBuilder.newInstance().withRepositorySystem(system)
          .withLocalRepository(localRepository.getAbsolutePath()).withUpdatePolicy(Booter.UpdatePolicy.ALWAYS).build();
      VersionResult latest = system.resolveVersion(session, new VersionRequest(artifact, repositories, null));
      Artifact latestArtifact = artifact.setVersion(latest.getVersion());
      LocalRepositoryManager manager = session.getLocalRepositoryManager();
      // a build fetched from a repository keeps its timestamp in its file name; one installed here has the snapshot's
      String path = latest.getRepository() instanceof RemoteRepository
          ? manager.getPathForRemoteArtifact(latestArtifact, (RemoteRepository) latest.getRepository(), "")
          : manager.getPathForLocalArtifact(latestArtifact);
      return new SnapshotResult(!new File(localRepository, path).isFile());
    } catch (VersionResolutionException e) {
      MuleCorePlugin.logError("Could not resolve the snapshot " + artifact, e);
      return new SnapshotResult(false);
    } finally {
      system.shutdown();
    }
  }

  private static List<RemoteRepository> getRepositories(IMuleProject muleProject) {
    Settings settings = MavenCore.getUserSettings();
    List<RemoteRepository> repositories =
        new ArrayList<>(MavenCore.getUserRepositories(muleProject.getProject().getLocation().toFile()));
    muleProject.getProjectRepositories().forEach(repository -> repositories.add(MavenCore.getRemoteRepository(settings, repository)));
    boolean hasExchange = muleProject.getProjectRepositories().stream()
        .anyMatch(repository -> ExchangeMavenFacade.getKnownRepositoryIds().contains(repository.getId()));
    if (!hasExchange) {
      Repository exchange = new Repository(ExchangeMavenFacade.getCurrentId(), ExchangeMavenFacade.getCurrentName(),
                                           getMavenFacadeUrl(), "default", null, null);
      repositories.add(MavenCore.getRemoteRepository(settings, exchange));
    }
    return repositories;
  }

  /**
   * Whether the repositories' newest build of the snapshot is missing from the local repository.
   */
  public static final class SnapshotResult {

    private final boolean diff;

    SnapshotResult(boolean diff) {
      this.diff = diff;
    }

    public boolean hasDiff() {
      return diff;
    }
  }
}
