package org.mule.tooling.core.module.contribution;

import java.util.Objects;

/**
 * The bundle that contributed a custom editor: its symbolic name and version. A cached contribution keeps it to tell
 * whether the customization it was built with is still the current one.
 */
public class BundleId {

  private String symbolicName;
  private Version version;

  private BundleId() {
    // for the cache's serializer
  }

  public BundleId(String symbolicName, Version version) {
    this.symbolicName = symbolicName;
    this.version = version;
  }

  public String getSymbolicName() {
    return symbolicName;
  }

  public Version getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof BundleId)) {
      return false;
    }
    BundleId other = (BundleId) o;
    return Objects.equals(symbolicName, other.symbolicName) && Objects.equals(version, other.version);
  }

  @Override
  public int hashCode() {
    return Objects.hash(symbolicName, version);
  }

  @Override
  public String toString() {
    return symbolicName + "_" + version;
  }
}
