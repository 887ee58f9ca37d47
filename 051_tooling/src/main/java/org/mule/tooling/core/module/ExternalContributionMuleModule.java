/*
 * Represents an externally contributed Mule module, identified by Maven coordinates and filled in
 * afterwards through setters with namespace, library, jar, version and error-model details.
 * getType infers module or connector from the jar file name, and getLabel appends that to the
 * display name. getLibs and getContributionJarFile turn the configured libs path into a file under
 * the artifact root, falling back to the artifact's original file when that path does not exist.
 * Equality and hashing depend only on getId().
 */
package org.mule.tooling.core.module;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.core.m2.dependency.MavenCoordinates;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.module.contribution.ErrorModel;
import org.mule.tooling.core.module.internal.IOverrideHandler;

public class ExternalContributionMuleModule extends MuleModule {

  /**
   * Substrings that getType searches for in the contribution jar name; the module hint is checked
   * first.
   */
  private final static String CONNECTOR_NAME_HINT = "-connector-";
  private final static String MODULE_NAME_HINT = "-module-";

  public static enum ModuleType {
    MODULE("Module"), CONNECTOR("Connector");

    private String label;

    ModuleType(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }
  }

  private final MavenCoordinates coordinates;

  private String contributionNamespacePrefix;
  private String contributionNamespace;
  private String contributionNamespaceFile;
  private String contributionLibs;
  private String contributionJar;
  private String contributionSources;
  private String contributionJavaDocs;
  private String contributionLibPathInMule;
  private String contributionVersion;
  private String version;
  private String name;
  private String minimumVersion;
  private String maximumVersion;
  private boolean includeInDesignTimeClasspath;
  /**
   * Both sets start empty rather than null; setters replace the reference and getters return the
   * field itself, so a caller's changes to a returned set show up here.
   */
  private Set<ErrorModel> errorModels = new HashSet<>();
  private Set<MavenDependency> requiredLibraries = new HashSet<>();

  public static final String MAX_VERSION_DEFAULT = "10.0.0";

  public ExternalContributionMuleModule(final MavenCoordinates coordinates, ModeOperationOverrideModuleLoaderHandler handlerRef) {
    // The superclass receives the string built by MavenUtils.getGAV from the coordinates, together
    // with the override handler.
    super(MavenUtils.getGAV(coordinates), handlerRef);
    this.coordinates = coordinates;
  }

  /**
   * @return the Maven coordinates for this module.
   */
  public MavenCoordinates getCoordinates() {
    return coordinates;
  }
  
  public Optional<ModuleType> getType() {
    // A null jar name yields an empty Optional, and a name with neither hint also ends empty
    // because map turns a null result into empty; mule-http-connector-1.2.jar gives CONNECTOR,
    // while a name containing both hints gives MODULE.
    return Optional.ofNullable(getContributionJar())
        .map(fileName -> {
            ModuleType type = null;
            if (fileName.contains(MODULE_NAME_HINT)) {
              type = ModuleType.MODULE;
            } else if (fileName.contains(CONNECTOR_NAME_HINT)) {
              type = ModuleType.CONNECTOR;
            }
            return type;
          });
  }

  public void setErrorModels(Set<ErrorModel> errorModels) {
    this.errorModels = errorModels;
  }
  public Set<ErrorModel> getErrorModels() {
    return errorModels;
  }

  public String getMinimumVersion() {
    return minimumVersion;
  }

  public void setMinimumVersion(String minimumVersion) {
    this.minimumVersion = minimumVersion;
  }

  public String getMaximumVersion() {
    return maximumVersion;
  }

  public void setMaximumVersion(String maximumVersion) {
    this.maximumVersion = maximumVersion;
  }

  public String getContributionNamespace() {
    return contributionNamespace;
  }

  public void setContributionNamespace(String contributingNamespace) {
    this.contributionNamespace = contributingNamespace;
  }

  public String getContributionLibs() {
    return contributionLibs;
  }

  public void setContributionLibs(String contributionLibs) {
    this.contributionLibs = contributionLibs;
  }

  /**
   * Returns the named jar inside the libs directory, or the libs file itself when getLibs resolved
   * to a plain file such as the original artifact, or null when nothing exists; libs /r/lib with
   * jar a-connector-1.0.jar gives /r/lib/a-connector-1.0.jar.
   */
  public File getContributionJarFile() {
    final File libs = getLibs();

    if (libs != null && libs.exists()) {
      if (libs.isDirectory()) {
        return new File(libs, getContributionJar());
      }

      return libs;
    }

    return null;
  }

  /**
   * Resolves contributionLibs against the root, so root /r and libs lib give /r/lib; blank libs, a
   * null root or an IOException from getRoot or the fallback gives null, and a missing path falls
   * back to getExtensionZipFile().
   */
  public File getLibs() {
    File lib = null;
    final String contributionLibs = getContributionLibs();
    if (StringUtils.isBlank(contributionLibs)) {
      return lib;
    }
    try {
      final File bundleFile = getRoot();
      if (bundleFile != null) {
        final String path = bundleFile.getPath() + File.separator + contributionLibs;
        final File file = new File(path);
        if (file.exists()) {
          lib = file;
        } else {
          lib = getExtensionZipFile();
        }
      }
    } catch (final IOException e) {
      // libs cannot be resolved; null is returned
    }
    return lib;
  }

  public File getExtensionZipFile() throws IOException {
    return muleArtifact.getOriginalFile();
  }

  @Override
  public boolean isExternal() {
    return true;
  }

  public String getContributionLibPathInMule() {
    return contributionLibPathInMule;
  }

  public void setContributionLibPathInMule(String contributionLibPathInMule) {
    this.contributionLibPathInMule = contributionLibPathInMule;
  }

  public void setContributionNamespacePrefix(String contributionNamespacePrefix) {
    this.contributionNamespacePrefix = contributionNamespacePrefix;
  }

  public String getContributionNamespacePrefix() {
    return contributionNamespacePrefix;
  }

  public void setContributionNamespaceFile(String contributionNamespaceFile) {
    this.contributionNamespaceFile = contributionNamespaceFile;
  }

  public String getContributionNamespaceFile() {
    return contributionNamespaceFile;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * Returns the field set by setVersion, null until then, not a version taken from the
   * coordinates.
   */
  @Override
  public String getVersion() {
    return version;
  }

  public String getContributionJar() {
    return contributionJar;
  }

  public void setContributionJar(String contributionJar) {
    this.contributionJar = contributionJar;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * Adds a space and the type label when getType finds one, so name HTTP with a connector jar
   * gives HTTP Connector; otherwise the name is returned alone.
   */
  public String getLabel() {
    return getName() + getType().map(type -> " " + type.getLabel()).orElse("");
  }

  public String getContributionSources() {
    return contributionSources;
  }

  public void setContributionSources(String contributionSources) {
    this.contributionSources = contributionSources;
  }

  public String getContributionJavaDocs() {
    return contributionJavaDocs;
  }

  public void setContributionJavaDocs(String contributionJavaDocs) {
    this.contributionJavaDocs = contributionJavaDocs;
  }

  public String getContributionVersion() {
    return contributionVersion;
  }

  public void setContributionVersion(String contributionVersion) {
    this.contributionVersion = contributionVersion;
  }
  
  /**
   * Hashes only getId(), consistent with equals, so modules with the same id compare equal
   * whatever their other fields hold.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (getId() == null ? 0 : getId().hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class comparison: an instance of a subclass never equals an instance of this class,
    // even with the same id.
    if (getClass() != obj.getClass()) {
      return false;
    }
    ExternalContributionMuleModule other = (ExternalContributionMuleModule) obj;
    if (getId() == null) {
      if (other.getId() != null) {
        return false;
      }
    } else if (!getId().equals(other.getId())) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "ExternalContributionMuleModule [name=" + name + ", id=" + getId() + "]";
  }

  public boolean isIncludeInDesignTimeClasspath() {
    return includeInDesignTimeClasspath;
  }

  public void setIncludeInDesignedTimeClasspath(boolean includeInDesignTimeClasspath) {
    this.includeInDesignTimeClasspath = includeInDesignTimeClasspath;
  }

  public Set<MavenDependency> getRequiredLibraries() {
    return requiredLibraries;
  }

  public void setRequiredLibraries(Set<MavenDependency> requiredLibraries) {
    this.requiredLibraries = requiredLibraries;
  }

  /**
   * Adds nothing to its parent; it only forwards the override handler to the superclass
   * constructor.
   */
  public static class ExternalModeOperationOverrideModuleLoaderHandler
      extends
      ModeOperationOverrideModuleLoaderHandler {

    public ExternalModeOperationOverrideModuleLoaderHandler(final IOverrideHandler moduleHandler) {
      super(moduleHandler);
    }

  }
}
