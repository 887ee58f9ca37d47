package org.mule.tooling.core.jvm;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;
import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;

/**
 * Reads and processes the {@link MuleRuntimeJavaCompatibilityExtension} 
 * extensions computing whether the given JVM version is compatible or not.
 *
 */
public class MuleRuntimeJavaCompatibilityComputer {
  
  /**
   * A private copy taken in the constructor, so later changes to the caller's list do not affect
   * results.
   */
  private List<MuleRuntimeJavaCompatibilityExtension> extensions;

  /**
   * Holder class: the extension registry is read once, lazily, on the first
   * createReadingExtensions call. Class initialization makes that single read thread-safe.
   */
  private static class Singleton {
    private static final MuleRuntimeJavaCompatibilityComputer instance = new MuleRuntimeJavaCompatibilityComputer(
        IExtensionPointReader.create(MuleRuntimeJavaCompatibilityExtension.class)
            .readAll());
  }

  public static MuleRuntimeJavaCompatibilityComputer createReadingExtensions() {
    return Singleton.instance;
  }

  public MuleRuntimeJavaCompatibilityComputer(List<MuleRuntimeJavaCompatibilityExtension> extensions) {
    // Copies the list. A null argument fails here.
    this.extensions = new ArrayList<>(extensions);
  }

  /**
   * Compute if the given version is compatible with the given server.
   * 
   * @param server
   * @param version
   *          the version to test; this should be in the traditional OSGi fashion
   *          i.e. using {@code major.minor.micro}. Versions with major {@code 1}
   *          are normalized before testing.
   * @return a successful result if there is compatibility, otherwise an error result
   *          holding the compatible version range.
   */
  public CompatibilityResult isJavaVersionCompatible(IServerDefinition server, Version version) {
    // Normalized first so legacy "1.x" versions compare against ranges written with modern majors.
    Version normalizedVersion = getNormalizedJavaVersion(version);
    List<MuleRuntimeJavaCompatibilityExtension> applicableExtensions = extensions.stream()
        .filter(ext -> ext.matches(server))
        .collect(Collectors.toList());

    // allMatch over an empty list is true, so a server with no applicable extension is always
    // compatible. The error path is therefore reached only with at least one extension, which
    // means the range passed to createError is non-null, as it requires.
    boolean isVersionCompatible = applicableExtensions.stream().allMatch(ext -> ext.isVersionInRange(normalizedVersion));
    
    CompatibilityResult result;
    if (!isVersionCompatible) {
      result = CompatibilityResult.createError(getCompatibleVersionRange(server, applicableExtensions));
    } else {
      result = CompatibilityResult.createSuccess();
    }
    return result;
  }

  /**
   * Computes the compatible version range for a specific server.
   * 
   * @param server
   *          the server. Should not be {@code null}.
   * @return the range of compatible versions; might be {@code null} if no compatibility information was found. Null is
   *          equivalent to an "unlimited" version range, i.e. no upper nor lower bounds are specified, and so all JVM
   *          versions are compatible.
   */
  public VersionRange getCompatibleVersionRange(IServerDefinition server) {
    // Uses the same server filter as isJavaVersionCompatible, so both report the same range for a
    // server.
    List<MuleRuntimeJavaCompatibilityExtension> applicableExtensions = extensions.stream()
        .filter(ext -> ext.matches(server))
        .collect(Collectors.toList());
    return getCompatibleVersionRange(server, applicableExtensions);
  }

  /**
   * Computes the version range intersecting the ranges compatible with each one of the applicable extensions.
   * 
   * @param server
   *          the server.
   * @param applicableExtensions
   *          The extensions that are applicable to the given server.
   * @return the range of compatible versions; might be {@code null} if no compatibility information was found. Null is
   *          equivalent to an "unlimited" version range, i.e. no upper nor lower bounds are specified, and so all JVM
   *          versions are compatible.
   */
  private VersionRange getCompatibleVersionRange(IServerDefinition server,
                                                 List<MuleRuntimeJavaCompatibilityExtension> applicableExtensions) {
    // Intersects every applicable range. For example, [8.0.0, 12.0.0) and [11.0.0, 999.999.999)
    // give [11.0.0, 12.0.0). An empty list yields null.
    VersionRange compatibleVersionRange = applicableExtensions.stream()
        .map(ext -> ext.getCompatibleJavaVersions())
        .reduce((aRange, anotherRange) -> aRange.intersection(anotherRange))
        .orElse(null);
    return compatibleVersionRange;
  }

  // ------------------------------------------------------------
  // Private stuff
  // ------------------------------------------------------------
  /**
   * Converts legacy versions of the form {@code 1.X.Y} into {@code X.Y.0}, keeping the qualifier.
   * Other versions are returned unchanged.
   */
  private Version getNormalizedJavaVersion(Version version) {
    // Example: 1.8.0 becomes 8.0.0, and 1.8.5.beta becomes 8.5.0.beta.
    return version.getMajor() == 1
        ? new Version(version.getMinor(), version.getMicro(), 0, version.getQualifier())
        : version;
  }

}
