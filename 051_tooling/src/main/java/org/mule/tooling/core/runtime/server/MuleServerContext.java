/*
 * Holds the identity of one installed Mule runtime (its root folder, its plain and suffixed
 * version and its enterprise flag) together with a mutable string-keyed property bag that callers
 * use to share values. Relative paths, including the two fixed patches folders, are resolved
 * against the root folder.
 */
package org.mule.tooling.core.runtime.server;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class MuleServerContext {

  private static final String MULE_LIB_PATCHES = "lib/patches";
  private static final String MULE_ARTIFACT_PATCHES = "lib/patches/mule-artifact-patches";

  private final String version;
  private final String versionWithSuffix;
  private final boolean isEnterprise;
  private Map<String, Object> properties;
  private final Path rootFolder;

  public MuleServerContext(Path rootFolder, String version, String versionWithSuffix, boolean isEnterprise) {
    this.rootFolder = rootFolder;
    this.version = version;
    this.versionWithSuffix = versionWithSuffix;
    this.isEnterprise = isEnterprise;
    properties = new HashMap<>();
  }

  /**
   * The cast is unchecked: the caller chooses T, and a stored value of another type fails with
   * ClassCastException only where the result is used. A missing key gives an empty Optional.
   */
  public <T> Optional<T> getProperty(String key) {
    return Optional.ofNullable((T) properties.get(key));
  }

  public Path resolveAgainstRoot(String path) {
    return getRootFolder().resolve(path);
  }

  public void setProperty(String key, Object value) {
    properties.put(key, value);
  }

  public String getVersion() {
    return version;
  }

  public String getVersionWithSuffix() {
    return versionWithSuffix;
  }

  public boolean isEnterprise() {
    return isEnterprise;
  }

  public Path getRootFolder() {
    return rootFolder;
  }

  public Path getMulePatchesFolder() {
    return getRootFolder().resolve(MULE_LIB_PATCHES);
  }

  /**
   * With root R this yields R/lib/patches/mule-artifact-patches, a subfolder of the folder
   * getMulePatchesFolder returns.
   */
  public Path getMuleArtifactPatchesFolder() {
    return getRootFolder().resolve(MULE_ARTIFACT_PATCHES);
  }
}
