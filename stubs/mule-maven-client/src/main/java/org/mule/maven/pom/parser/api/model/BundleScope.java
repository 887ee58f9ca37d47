// Stand-in for outside code: org.mule.maven.pom.parser.api.model.BundleScope, with the members its callers use.
package org.mule.maven.pom.parser.api.model;

/** The Maven scope a bundle is used in. */
public enum BundleScope {
  COMPILE, PROVIDED, RUNTIME, TEST, SYSTEM, IMPORT;

  /** The scope of a pom's scope text; compile when it is empty. */
  public static BundleScope fromText(String scope) {
    return scope == null || scope.trim().isEmpty() ? COMPILE : valueOf(scope.trim().toUpperCase());
  }
}
