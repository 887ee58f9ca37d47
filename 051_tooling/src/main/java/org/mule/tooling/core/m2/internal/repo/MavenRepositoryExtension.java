/*
 * Turns each contribution to the m2repository extension point into a source of prepackaged Maven
 * artifacts held in the contributing bundle. Contributions are read once and shared through
 * getExtensions; each carries a repository path, a timestamp file path and optional companion
 * bundle ids. installIntoIfRequired copies the artifacts into a local repository only when the
 * bundle version differs from the one recorded in the plug-in's preference store.
 * clearInstallationInfo resets that record so the next call installs again.
 */
package org.mule.tooling.core.m2.internal.repo;

import jakarta.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.m2.internal.repo.bundle.BundleRepositoryStrategy;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionChildElement;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

@ExtensionPoint(extensionPointId = "org.mule.tooling.core.m2repository")
public class MavenRepositoryExtension {

  /**
   * Holder class, so the extension point is read once, on the first call to getExtensions, and the
   * list is shared by all callers.
   */
  private static class ExtensionsHolder {

    private static final List<MavenRepositoryExtension> extensions =
        IExtensionPointReader.create(MavenRepositoryExtension.class).readAll();
  }

  public static List<MavenRepositoryExtension> getExtensions() {
    return ExtensionsHolder.extensions;
  }

  @Inject
  private Bundle bundle;
  @ExtensionAttribute(optional = false)
  private String path;
  @ExtensionAttribute(optional = false)
  private String timestampFilePath;

  @ExtensionChildElement(attributeName = "id", childElementsName = "companionBundle",
      elementType = String.class, optional = true)
  private List<String> bundleIds = Collections.emptyList();

  public Bundle getBundle() {
    return bundle;
  }

  public void setBundle(Bundle bundle) {
    this.bundle = bundle;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getTimestampFilePath() {
    return timestampFilePath;
  }

  public void setTimestampFilePath(String timestampFile) {
    this.timestampFilePath = timestampFile;
  }

  public MavenRepositorySource getRepositorySource() {
    // Inner to outer: the bundle strategy, then FileSizeMarksStrategy, then
    // CompanionBundlePackagingStrategy when companion ids are given, so marker resolution sees URL
    // lists already stripped of size files.
    MavenRepositoryPackagingStrategy packagingStrategy =
        new FileSizeMarksStrategy(new BundleRepositoryStrategy(bundle, normalize(path), getTimestamp()));
    if (!bundleIds.isEmpty()) {
      // Ids with no installed bundle are dropped without notice.
      final List<Bundle> bundles = bundleIds.stream().map(Platform::getBundle).filter(Objects::nonNull).collect(Collectors.toList());
      packagingStrategy = new CompanionBundlePackagingStrategy(bundles, packagingStrategy);
    }


    return new BaseMavenRepositorySource(normalize(path), packagingStrategy);
  }

  /**
   * Example: "repo" becomes "/repo/"; a path already wrapped in slashes is returned as is.
   */
  private String normalize(String path) {
    String normalized = path;
    if (!normalized.startsWith("/"))
      normalized = "/" + normalized;
    if (!normalized.endsWith("/"))
      normalized = normalized + "/";
    return normalized;
  }

  public long getTimestamp() {
    // Looks only at the bundle root, not recursively; the first match is read.
    Enumeration<URL> entries = bundle.findEntries("/", timestampFilePath, false);
    if (entries != null && entries.hasMoreElements()) {
      try (InputStream inputStream = entries.nextElement().openStream()) {
        String content = IOUtils.toString(inputStream);
        // The whole file content must parse as a long; a parse error is not caught here.
        return Long.parseLong(content);
      } catch (IOException e) {
        MuleCorePlugin.logError("Error reading timestamp value for Maven Repository Extension " + this, e);
      }
    }
    // A missing file or a read error yields 0.
    return 0;
  }

  @Override
  public String toString() {
    return "MavenRepositoryExtension [bundle=" + bundle + ", path=" + path + ", timestampFilePath=" + timestampFilePath + "]";
  }

  public void setBundleIds(List<String> bundleIds) {
    this.bundleIds = bundleIds;
  }

  public void installIntoIfRequired(File mavenRepository) throws IOException {
    IPersistentPreferenceStore preferenceStore = MuleCorePlugin.getScopedPreferenceStore();
    String pluginMavenRepoPopulatorId = getStoreId();
    String storedUiPluginVersion = preferenceStore.getString(pluginMavenRepoPopulatorId);
    Version storedVersion = Version.parseVersion(storedUiPluginVersion);
    Version currentVersion = getBundle().getVersion();
    // Any difference, newer or older, triggers an install.
    boolean versionsDontMatch = currentVersion.compareTo(storedVersion) != 0;
    if (versionsDontMatch) {
      long ini = System.currentTimeMillis();
      getRepositorySource().installInto(mavenRepository);
      // Integer division: 2500 ms is reported as 2 secs.
      long seconds = (System.currentTimeMillis() - ini) / 1000;
      MuleCorePlugin.debugTracer().trace("/debug/maven-repo-populate", "Copied maven repository entries in " + seconds + " secs");
      // The current version is recorded after installInto returns, and installInto logs its own
      // failures instead of throwing.
      preferenceStore.setValue(pluginMavenRepoPopulatorId, currentVersion.toString());
      preferenceStore.save();
    } else {
      MuleCorePlugin.debugTracer().trace("/debug/maven-repo-populate",
                                         String.format("Maven contributions to repo from %s already installed.", getBundle().getSymbolicName()));
    }

  }

  public void clearInstallationInfo() throws IOException {
    IPersistentPreferenceStore preferenceStore = MuleCorePlugin.getScopedPreferenceStore();
    String pluginMavenRepoPopulatorId = getStoreId();
    // Recording the empty version makes the next installIntoIfRequired reinstall unless the bundle
    // version is itself 0.0.0.
    preferenceStore.setValue(pluginMavenRepoPopulatorId, Version.emptyVersion.toString());
    preferenceStore.save();
  }

  private String getStoreId() {
    String bundleSymbolicName = getBundle().getSymbolicName();
    // The key is per contributing bundle, so each extension tracks its own installed version.
    String pluginMavenRepoPopulatorId = bundleSymbolicName + "_" + Events.MAVEN_REPOSITORY_POPULATED;
    return pluginMavenRepoPopulatorId;
  }

  public static void clearMavenRepositoryInstallationInfo() {
    // An IOException for one extension is logged, and the other extensions are still reset.
    MavenRepositoryExtension.getExtensions().forEach(x -> {
      try {
        x.clearInstallationInfo();
      } catch (IOException ex) {
        MuleCorePlugin.logError("Unexpected error resetting M2 repository information", ex);
      }
    });
  }
}
