/*
 * String keys for Eclipse problem markers raised on POM errors and module conflicts. They cover
 * the marker type IDs, an attribute that tells the error kind, its possible values, and attributes
 * naming the conflicting extension and its scope. The class holds constants only and cannot be
 * instantiated.
 */
package org.mule.tooling.core.m2.utils;

public final class PomErrorMarkerConstants {
  public static final String POM_MARKER = "org.mule.tooling.maven.pomError";
  public static final String MODULE_CONFLICT_MARKER = "org.mule.tooling.maven.moduleConflict";

  public static final String POM_ERROR_KIND_ATTRIBUTE = "pomErrorKind";
  public static final String CONFLICTING_EXTENSIONS_KIND = "conflictingExtension";
  public static final String DOMAIN_NOT_FOUND_KIND = "domainNotFound";

  public static final String CONFLICTING_EXTENSION_NAME = "conflictingMuleExtensionName";
  public static final String CONFLICTING_EXTENSION_SCOPE = "conflictingMuleExtensionScope";

  private PomErrorMarkerConstants() {}
}
