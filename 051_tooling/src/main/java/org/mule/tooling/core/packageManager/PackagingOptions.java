/*
 * Holds two packaging flags as an immutable value, set through a Builder whose flags start false
 * and can be changed in any order before build().
 */
package org.mule.tooling.core.packageManager;

/**
 * How a project is packaged: as a lightweight package (dependencies left out) and/or as a test jar.
 */
public class PackagingOptions {

  /**
   * Equal to builder().build(), with neither flag set. Each build() makes a new instance, so
   * compare options by their flags, not by identity with DEFAULT.
   */
  public static final PackagingOptions DEFAULT = builder().build();

  private final boolean lightweightPackage;
  private final boolean testJar;

  private PackagingOptions(boolean lightweightPackage, boolean testJar) {
    this.lightweightPackage = lightweightPackage;
    this.testJar = testJar;
  }

  public static Builder builder() {
    return new Builder();
  }

  public boolean isLightweightPackage() {
    return lightweightPackage;
  }

  public boolean isTestJar() {
    return testJar;
  }

  public static class Builder {

    private boolean lightweightPackage;
    private boolean testJar;

    public Builder lightweightPackage(boolean lightweightPackage) {
      this.lightweightPackage = lightweightPackage;
      return this;
    }

    public Builder testJar(boolean testJar) {
      this.testJar = testJar;
      return this;
    }

    public PackagingOptions build() {
      return new PackagingOptions(lightweightPackage, testJar);
    }
  }
}
