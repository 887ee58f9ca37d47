package org.mule.tooling.core.jvm;

import java.text.MessageFormat;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;

/**
 * This class holds the result of a JVM compatibility check. It basically wraps
 * the result of the check as a success or a failure, and in the case of failure
 * it reports the {@link VersionRange compatible versions}.
 *
 */
public class CompatibilityResult {

  /**
   * Null means the check succeeded; a non-null range means it failed and holds the versions that
   * would have been accepted. isCompatible relies on this alone.
   */
  private final VersionRange compatibleRange;

  private CompatibilityResult(VersionRange compatibleRange) {
    this.compatibleRange = compatibleRange;
  }

  /**
   * Creates a CompatibilityResult that represents a successful
   * compatibility check.
   */
  public static CompatibilityResult createSuccess() {
    return new CompatibilityResult(null);
  }

  /**
   * Creates a CompatibilityResult that represents a compatibility error. It
   * requires the supported versions in order to give meaningful error messages
   * to the user.
   *
   * @param compatibleRange
   *            The range of JVM versions the tested Mule Runtime is supported
   *            in. Cannot be {@code null}.
   */
  public static CompatibilityResult createError(VersionRange compatibleRange) {
    Objects.requireNonNull(compatibleRange);
    return new CompatibilityResult(compatibleRange);
  }

  /**
   * Checks if the result is a failed one, and in that case observes the
   * {@link VersionRange compatible JVM versions}.
   *
   * @param onIncompatible
   *            Lambda to react when the compatibility fails.
   *
   * @return whether the check was a failure.
   */
  public boolean ifIncompatible(BiConsumer<VersionRange, String> onIncompatible) {
    boolean incompatible = !isCompatible();
    if (incompatible) {
      // The description reads compatibleRange's bounds, so it is only built on this failure path,
      // where the range is non-null.
      onIncompatible.accept(getCompatibleRange(), getCompatibleRangeDescription());
    }
    return incompatible;
  }

  /**
   * @return {@code true} if the check was successful, {@code false} otherwise.
   */
  public boolean isCompatible() {
    if (compatibleRange == null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * @return A version range that represents the compatible versions, or
   *         {@code null} if the check was successful.
   */
  public VersionRange getCompatibleRange() {
    return compatibleRange;
  }

  // ------------------------------------------------------------
  // Private stuff
  // ------------------------------------------------------------

  /**
   * Builds a human friendly description of the range. It takes into account
   * unlimited ranges and ranges with a single element.
   */
  private String getCompatibleRangeDescription() {
    String message = null;
    Version lowerBound = compatibleRange.getLeft();
    Version upperBound = compatibleRange.getRight();

    // Bounds equal to the extension defaults count as "no limit" on that side, and that side is
    // left out of the text.
    boolean isDefaultLowerBound = MuleRuntimeJavaCompatibilityExtension.DEFAULT_LOWER_BOUND.equals(lowerBound);
    boolean isDefaultUpperBound = MuleRuntimeJavaCompatibilityExtension.DEFAULT_UPPER_BOUND.equals(upperBound);

    int upperBoundVersion = upperBound.getMajor();
    int lowerBoundVersion = lowerBound.getMajor();

    if (!isDefaultLowerBound && !isDefaultUpperBound) {
      boolean isExact = isExact(upperBoundVersion, lowerBoundVersion);
      if (isExact) {
        message = "Java version {0}";
      } else {
        message = "Java versions {0} through {1}";
      }
    } else {
      if (isDefaultLowerBound) {
        message = "Java versions up to {1}";
      } else if (isDefaultUpperBound) {
        message = "Java versions starting from {0}";
      }
    }
    // {0} is the lower major and {1} the upper major. Minor, micro and bound inclusiveness never
    // reach the text, so [8.0.0, 11.0.0) prints "Java versions 8 through 11".
    return MessageFormat.format(message, lowerBoundVersion, upperBoundVersion);
  }

  private boolean isExact(int upperBoundVersion, int lowerBoundVersion) {
    // A single version is described when both majors are equal, or when the upper bound is
    // exclusive and sits on the next major with minor 0. For example, [11.0.0, 12.0.0) prints
    // "Java version 11".
    boolean describeOnlyOneVersion = lowerBoundVersion == upperBoundVersion
        || !isUpperBoundIncluded() && upperBoundVersion == lowerBoundVersion + 1
            && compatibleRange.getRight().getMinor() == 0;
    return describeOnlyOneVersion;
  }

  private boolean isUpperBoundIncluded() {
    if (compatibleRange.getRightType() == ']') {
      return true;
    } else {
      return false;
    }
  }

}
