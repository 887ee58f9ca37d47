/*
 * Finds a sources jar in the local Maven repository for a given jar file. getSourceAttachment
 * returns absent unless the configured repository directory exists and the path ends in ".jar".
 * Otherwise doGetSourceAttachment gets the jar's Maven coordinates from DependencyCache, handing
 * it a loader that opens the jar and reads its metadata with the inspector service. When group,
 * artifact and version are all non-blank, getPathToDependencyIfExisting builds the
 * "sources"-classifier path under the repository and returns it only if that file exists. The
 * inspector service is looked up once and kept in a field.
 */
package org.mule.tooling.maven.source;

import com.google.common.base.Optional;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.sources.SourceAttachmentProvider;
import org.mule.tooling.core.runtime.sources.internal.DependencyCache;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.maven.MavenPlugin;
import org.mule.tooling.osgi.services.ServicesRegistry;
import org.mule.tooling.osgi.services.maven.MavenJarFileInspector;
import org.mule.tooling.osgi.services.maven.MavenJarFileInspectorService;

@SuppressWarnings("restriction")
public class MavenSourceAttachmentProvider implements SourceAttachmentProvider {

  /**
   * Classifier passed to the repository path builder, so the file looked up is the sources
   * artifact for the same coordinates.
   */
  private static final String CLASSIFIER_SOURCE = "sources";

  private MavenJarFileInspectorService mavenJarInspectorService;

  @Override
  public Optional<IPath> getSourceAttachment(IPath filePath, IServerDefinition serverDefinition) {
    // The service is resolved before the repository and extension checks, so a missing service
    // throws even for inputs that would otherwise return absent.
    MavenJarFileInspectorService mavenInspectorService = getMavenInspectorService();
    IPath m2RepoPath = Path.fromOSString(MavenCore.getM2repoPath());

    // Only the file name suffix is checked; the jar itself is not opened at this point.
    if (!exists(m2RepoPath) || !isJar(filePath)) {
      return Optional.absent();
    }
    return doGetSourceAttachment(filePath, mavenInspectorService, m2RepoPath);
  }

  private boolean isJar(IPath filePath) {
    return filePath.toOSString().endsWith(".jar");
  }

  /**
   * An empty path, or one that points to no existing file or directory, counts as missing.
   */
  private boolean exists(IPath m2RepoPath) {
    if (m2RepoPath.isEmpty() || !m2RepoPath.toFile().exists()) {
      return false;
    }
    return true;
  }

  private Optional<IPath> doGetSourceAttachment(IPath filePath, MavenJarFileInspectorService mavenInspectorService,
                                                IPath m2RepoPath) {
    java.util.Optional<MavenDependency> maybeDependency =
        DependencyCache.getOrComputeMavenDependency(filePath, keyPath -> {
          try (JarFile jarFile = new JarFile(keyPath.toFile())) {
            MavenJarFileInspector inspector = mavenInspectorService.getInspector(jarFile);
            return PojoMavenDependencyBuilder.newInstance().withGroupId(inspector.getGroupId()).build();
          } catch (IOException e) {
            MavenPlugin.logError("There was a problem reading maven metadata from file " + filePath.toOSString(), e);
            return null;
          }
        });
    if (maybeDependency.isPresent()) {
      MavenDependency dep = maybeDependency.get();
      // A blank coordinate means no repository path can be formed, so the result is absent.
      if (CoreUtils.areNotBlank(dep.getGroupId(), dep.getArtifactId(), dep.getVersion())) {
        return getPathToDependencyIfExisting(m2RepoPath, dep.getGroupId(), dep.getArtifactId(), dep.getVersion());
      }
    }
    return Optional.absent();
  }


  private Optional<IPath> getPathToDependencyIfExisting(IPath m2RepoPath, String groupId, String artifactId, String version) {
    // No type override is passed. File.separator makes the relative path match the local file
    // system before it is appended to the repository root.
    String repositoryPath = MavenResourceUtils.getRepositoryPath(groupId, artifactId, version,
                                                                 java.util.Optional.of(CLASSIFIER_SOURCE),
                                                                 java.util.Optional.empty(),
                                                                 File.separator);
    IPath dependencyPath = m2RepoPath.append(repositoryPath);
    if (dependencyPath.toFile().exists()) {
      return Optional.of(dependencyPath);
    }
    return Optional.absent();
  }

  /**
   * Fetched from ServicesRegistry on first use and then cached. A null lookup throws, so callers
   * never receive null.
   */
  private MavenJarFileInspectorService getMavenInspectorService() {
    if (mavenJarInspectorService == null) {
      mavenJarInspectorService = ServicesRegistry.get().getMavenJarInspectorService();
      if (mavenJarInspectorService == null) {
        throw new RuntimeException("A maven jar file inspector service should be registered, since we are in the maven plugin");
      }
    }
    return mavenJarInspectorService;
  }
}
