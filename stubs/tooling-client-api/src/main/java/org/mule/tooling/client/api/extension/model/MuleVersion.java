// Stand-in for outside code: org.mule.tooling.client.api.extension.model.MuleVersion, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

/** A runtime version "major.minor.patch[-suffix]". */
public class MuleVersion {

  private final int major;
  private final int minor;
  private final int patch;

  public MuleVersion(String version) {
    String[] parts = version.split("-", 2)[0].split("\\.");
    try {
      major = Integer.parseInt(parts[0]);
      minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
      // Only the leading digits of the patch count, so "4.4.x" reads as patch 0.
      patch = parts.length > 2 && parts[2].matches("\\d+.*") ? Integer.parseInt(parts[2].replaceAll("\\D.*", "")) : 0;
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Invalid version: " + version, e);
    }
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  /** @return "major.minor.patch", without any suffix. */
  public String toCompleteNumericVersion() {
    return major + "." + minor + "." + patch;
  }

  /** @return whether this version is the given one or a later one (suffixes are not compared). */
  public boolean atLeast(String version) {
    MuleVersion other = new MuleVersion(version);
    if (major != other.major) {
      return major > other.major;
    }
    if (minor != other.minor) {
      return minor > other.minor;
    }
    return patch >= other.patch;
  }
}
