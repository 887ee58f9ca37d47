// Stand-in for outside code: org.mule.tools.api.packager.packaging.PackagingType, with the members its callers use.
package org.mule.tools.api.packager.packaging;

/**
 * The packagings of Mule artifacts, named as in a pom's packaging element.
 */
public enum PackagingType {

  MULE_APPLICATION("mule-application"), MULE_APPLICATION_EXAMPLE("mule-application-example"), MULE_APPLICATION_TEMPLATE(
      "mule-application-template"), MULE_DOMAIN("mule-domain"), MULE_DOMAIN_BUNDLE("mule-domain-bundle"), MULE_POLICY("mule-policy");

  private final String type;

  PackagingType(String type) {
    this.type = type;
  }

  /**
   * The type of a packaging name; IllegalArgumentException for an unknown one.
   */
  public static PackagingType fromString(String name) {
    for (PackagingType packagingType : values()) {
      if (packagingType.type.equals(name)) {
        return packagingType;
      }
    }
    throw new IllegalArgumentException("Unknown packaging type: " + name);
  }

  /**
   * The classifier of the packaged artifact: the given one, or the packaging name when none is given, marked as a
   * lightweight and/or test package.
   */
  public String resolveClassifier(String classifier, boolean lightweightPackage, boolean testJar) {
    String base = classifier == null || classifier.isEmpty() ? type : classifier;
    if (lightweightPackage) {
      base = base + "-light-package";
    }
    if (testJar) {
      base = base + "-test-package";
    }
    return base;
  }

  @Override
  public String toString() {
    return type;
  }
}
