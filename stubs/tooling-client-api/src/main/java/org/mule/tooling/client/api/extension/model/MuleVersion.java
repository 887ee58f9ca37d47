// Stand-in for outside code: org.mule.tooling.client.api.extension.model.MuleVersion, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

/** A runtime version "major.minor.patch[-suffix]". */
public class MuleVersion {

  private final int major;
  private final int minor;

  public MuleVersion(String version) {
    String[] parts = version.split("-", 2)[0].split("\\.");
    try {
      major = Integer.parseInt(parts[0]);
      minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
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
}
