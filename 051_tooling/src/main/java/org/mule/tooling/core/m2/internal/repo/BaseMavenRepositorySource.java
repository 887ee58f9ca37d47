/*
 * Copies a prepackaged set of Maven artifacts into a local repository. getEntries asks the
 * packaging strategy for artifact file URLs, groups them by their directory below basePath and
 * turns each group into a MavenRepositoryEntry. installInto extracts into a temporary directory
 * each entry that is absent from the destination or overrides it. It then renames
 * remote-repository metadata that is in an unknown format and installs everything through one
 * Aether install request.
 */
package org.mule.tooling.core.m2.internal.repo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.installation.InstallRequest;
import org.eclipse.aether.installation.InstallationException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.m2.internal.Booter;

/**
 * A Maven repository with content already populated to avoid downloading a lot of dependencies.
 *
 */
public class BaseMavenRepositorySource implements MavenRepositorySource {

  private MavenRepositoryPackagingStrategy packagingStrategy;
  /**
   * Leading part of every entry URL path, stripped by collectEntries; MavenRepositoryExtension
   * passes it with a leading and a trailing slash.
   */
  protected final String basePath;


  public BaseMavenRepositorySource(String basePath, MavenRepositoryPackagingStrategy packagingStrategy) {
    this.basePath = basePath;
    this.packagingStrategy = packagingStrategy;
  }

  @Override
  public void installInto(File destRepository) {
    File temporalDirectory = MuleResourceUtils.createRandomTemporalDirectory();
    InstallRequest installRequest = new InstallRequest();
    try {
      Collection<MavenRepositoryEntry> entries = getEntries();
      for (MavenRepositoryEntry entry : entries) {
        // An entry is extracted when the destination lacks it or it overrides the copy there, and
        // skipped when it already exists in the temporary directory, so one artifact is not added
        // twice.
        if ((!entry.existsIn(destRepository) || entry.overrides(destRepository))
            && !entry.existsIn(temporalDirectory))
          try {
            // A failing entry is logged and skipped; the remaining entries are still collected.
            entry.getArtifacts(temporalDirectory).forEach(installRequest::addArtifact);
          } catch (IOException e) {
            // Failures for the sat4j pom are expected and not reported
            if (!"org/ow2/sat4j/org.ow2.sat4j.pom".equals(entry.getEntryPath())) {
              MuleCorePlugin.logError("There was a problem copying maven artifacts to temp directory. Entry: " + entry
                  + ". Directory: " + temporalDirectory, e);
            }
          }
      }
      if (!installRequest.getArtifacts().isEmpty()) {
        // Runs before the install, so each metadata file with an unknown key format is renamed
        // before Aether writes into that directory.
        backupUnknownMetadataFiles(entries, destRepository);
        doInstall(installRequest, destRepository);
      }
    } catch (Throwable e) {
      // Any failure, including an unchecked one, is logged and not rethrown, so callers cannot
      // tell from this method whether the install succeeded.
      MuleCorePlugin.logError("Installing prepackaged Maven repository artifacts failed: " + e.getMessage(), e);
    } finally {
      FileUtils.deleteQuietly(temporalDirectory);
    }

  }

  private void backupUnknownMetadataFiles(Collection<MavenRepositoryEntry> entries, File destRepository) {
    for (MavenRepositoryEntry entry : entries) {
      if (entry.existsIn(destRepository)) {
        RemoteRepositoriesMetadata remoteRepositoryMetadata = entry.getRemoteRepositoryMetadata(destRepository);
        if (!remoteRepositoryMetadata.isMetadataFormatValid()) {
          remoteRepositoryMetadata.backup();
        }
      }
    }

  }

  /**
   * Builds a fresh repository system and session rooted at the destination for this single
   * request, then shuts the system down.
   */
  private void doInstall(InstallRequest installRequest, File destRepository)
      throws InstallationException {
    RepositorySystem system = Booter.newRepositorySystem();
    DefaultRepositorySystemSession session =
        Booter.newRepositorySystemSession(system, destRepository.getAbsolutePath(), Booter.RepositoryType.ENHANCED,
                                          Booter.UpdatePolicy.NEVER, true);

    system.install(session, installRequest);
    system.shutdown();
  }


  /**
   * Get the entries of the Maven Repository
   */
  public Collection<MavenRepositoryEntry> getEntries() {
    // A decorating strategy may widen these extensions, as CompanionBundlePackagingStrategy does.
    Enumeration<URL> entryUrls = packagingStrategy.getEntryUrls(MavenRepositoryEntry.ARTIFACT_EXTENSIONS);

    return collectEntries(entryUrls, basePath);
  }

  /**
   * @param entries a list of entries
   * @param basePath the path to be removed from entry names
   */
  private List<MavenRepositoryEntry> collectEntries(Enumeration<URL> entries, String basePath) {
    Map<String, Set<String>> collectedPaths = new HashMap<>();
    if (entries != null) {

      // Example: basePath "/repo/" (length 6) and URL path "/repo/org/foo/1.0/foo-1.0.jar" give
      // entry base path "org/foo/1.0", the text between the base path and the last slash.
      int basePathLength = basePath.length();
      while (entries.hasMoreElements()) {
        URL entryUrl = entries.nextElement();
        String entryPath = entryUrl.getPath();

        final int lastSeparatorIndex = entryPath.lastIndexOf('/');
        final String entryBasePath = entryPath.substring(basePathLength, lastSeparatorIndex);
        // Files from one directory share one set, so duplicate names collapse and each directory
        // becomes exactly one entry.
        final Set<String> fileNames = collectedPaths.computeIfAbsent(entryBasePath, path -> new HashSet<>());
        // The name comes from the strategy, so a decorator can report a name other than the file's
        // own.
        String fileName = this.packagingStrategy.getFileName(entryUrl);
        fileNames.add(fileName);
      }
    }
    return collectedPaths.entrySet().stream()
        .map(entry -> this.packagingStrategy.createEntry(entry.getKey(), entry.getValue())).collect(Collectors.toList());
  }

}
