/*
 * Holds a four-part bundle version, filled either by the cache's serializer through the private
 * constructor, directly, or from an OSGi version through from. Equality and hashing cover all four
 * parts.
 */
package org.mule.tooling.core.module.contribution;

import java.util.Objects;

/**
 * A bundle version as the contribution cache stores it: major.minor.micro.qualifier, compared by value.
 */
public class Version {

  private int major;
  private int minor;
  private int micro;
  private String qualifier;

  private Version() {
    // for the cache's serializer
  }

  public Version(int major, int minor, int micro, String qualifier) {
    this.major = major;
    this.minor = minor;
    this.micro = micro;
    // Stores a null qualifier as the empty string, so null and empty compare equal and toString
    // can test isEmpty.
    this.qualifier = qualifier == null ? "" : qualifier;
  }

  public static Version from(org.osgi.framework.Version version) {
    return new Version(version.getMajor(), version.getMinor(), version.getMicro(), version.getQualifier());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Version)) {
      return false;
    }
    Version other = (Version) o;
    return major == other.major && minor == other.minor && micro == other.micro && Objects.equals(qualifier, other.qualifier);
  }

  @Override
  public int hashCode() {
    return Objects.hash(major, minor, micro, qualifier);
  }

  @Override
  public String toString() {
    // Adds the qualifier with a dot only when it is non-empty: (4, 0, 1, "v2") gives 4.0.1.v2,
    // while (1, 2, 3, null) gives 1.2.3.
    return major + "." + minor + "." + micro + (qualifier.isEmpty() ? "" : "." + qualifier);
  }
}
