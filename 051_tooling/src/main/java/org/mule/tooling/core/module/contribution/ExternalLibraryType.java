/*
 * Kinds of external library, with one predicate per non-UNKNOWN constant that is true only for
 * that constant, so UNKNOWN answers false to all three.
 */
package org.mule.tooling.core.module.contribution;

public enum ExternalLibraryType {
  UNKNOWN, NATIVE_LIBRARY, JAR, DEPENDENCY;
  public boolean isJar() {
    if (this == JAR) {
      return true;
    }
    return false;
  }

  public boolean isDependency() {
    if (this == DEPENDENCY) {
      return true;
    }
    return false;
  }

  public boolean isNativeLibrary() {
    if (this == NATIVE_LIBRARY) {
      return true;
    }
    return false;
  }
}
