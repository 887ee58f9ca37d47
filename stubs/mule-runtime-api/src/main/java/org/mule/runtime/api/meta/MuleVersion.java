// Stand-in for outside code: a runtime version such as 4.6.0.
package org.mule.runtime.api.meta;

public class MuleVersion {

  private final String version;

  public MuleVersion(String version) {
    this.version = version;
  }

  @Override
  public String toString() {
    return version;
  }

  /** The numbers of the version (major, minor, revision), without the suffix after a '-'. */
  private int[] numbers() {
    String[] parts = withoutSuffix(version).split("\\.");
    int[] numbers = new int[3];
    for (int i = 0; i < Math.min(3, parts.length); i++) {
      numbers[i] = Integer.parseInt(parts[i].trim());
    }
    return numbers;
  }

  private static String withoutSuffix(String version) {
    int dash = version.indexOf('-');
    return dash < 0 ? version : version.substring(0, dash);
  }

  public int getMajor() {
    return numbers()[0];
  }

  public int getMinor() {
    return numbers()[1];
  }

  public int getRevision() {
    return numbers()[2];
  }

  /** The same version without its suffix (4.3.0-rc gives 4.3.0). */
  public MuleVersion withoutSuffixes() {
    return new MuleVersion(withoutSuffix(version));
  }

  /** Whether this version is the given one or newer, comparing major, minor and revision. */
  public boolean atLeast(MuleVersion other) {
    int[] mine = numbers();
    int[] theirs = other.numbers();
    for (int i = 0; i < 3; i++) {
      if (mine[i] != theirs[i]) {
        return mine[i] > theirs[i];
      }
    }
    return true;
  }

  /** {@link #atLeast} of the given version, both without their suffixes. */
  public boolean atLeastBase(String other) {
    return withoutSuffixes().atLeast(new MuleVersion(other).withoutSuffixes());
  }

  /** Whether both versions have the same major, minor and revision. */
  public boolean sameAs(String other) {
    return java.util.Arrays.equals(numbers(), new MuleVersion(other).numbers());
  }
  /** Whether this version is newer than the given one, comparing major, minor and revision. */
  public boolean newerThan(MuleVersion other) {
    return atLeast(other) && !sameAs(other);
  }

  public boolean sameAs(MuleVersion other) {
    return sameAs(other.toString());
  }

  /** What follows the first '-' of the version (rc in 4.3.0-rc), or null when there is none. */
  public String getSuffix() {
    int dash = version.indexOf('-');
    return dash < 0 ? null : version.substring(dash + 1);
  }
}
