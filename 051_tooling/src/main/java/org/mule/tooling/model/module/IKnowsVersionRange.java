package org.mule.tooling.model.module;

/**
 * Versions are passed as plain strings; how they are compared is up to the implementation.
 */
public interface IKnowsVersionRange {

  /**
   * @param version
   * @return true if the given version string is supported by this, false otherwise.
   */
  boolean supported(String version);

  /**
   * @param version
   * @return true if this is deprecated in the given version, false otherwise.
   */
  boolean isDeprecatedIn(String version);

  boolean isEE();
}
