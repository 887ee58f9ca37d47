/*
 * Compares dotted numeric version strings, ignoring everything from the first hyphen on.
 * forVersion caches one validated comparator per distinct string in a static HashMap shared by all
 * callers, with no locking, while the public constructor skips validation. compareVersionTo walks
 * both number lists in step and returns a signed difference rather than just -1, 0 or 1, treating
 * missing trailing segments as zero.
 */
package org.mule.tooling.core.utils;

import java.util.HashMap;
import java.util.Map;

public class VersionComparator {

  private static Map<String, VersionComparator> comparators = new HashMap<>();

  private String version;

  public VersionComparator(String version) {
    this.version = version;
  }

  public static VersionComparator forVersion(String version) {
    VersionComparator comparator;
    if (comparators.containsKey(version)) {
      comparator = comparators.get(version);
    } else {
      comparator = new VersionComparator(version);
      // Validation runs before caching, so an invalid string throws and is never stored.
      comparator.validate();
      comparators.put(version, comparator);
    }
    return comparator;
  }

  private void validate() {
    String[] thisVersionNumbers = getVersionNumbersArray(version);
    // Length zero happens for strings made only of dots, such as "..", because split drops
    // trailing empty strings.
    if (thisVersionNumbers.length == 0) {
      throw new IllegalArgumentException("Version: " + version + " is not a valid version");
    }

    for (String segment : thisVersionNumbers) {
      try {
        Integer.valueOf(segment);
      } catch (NumberFormatException e) {
        throw new IllegalArgumentException("Version: " + version + " is not a valid version");
      }
    }
  }

  public int compareVersionTo(String otherVersion) {
    try {
      String[] otherVersionNumbers = getVersionNumbersArray(otherVersion);
      String[] thisVersionNumbers = getVersionNumbersArray(version);

      int minNumberOfQualifiers = Math.min(thisVersionNumbers.length, otherVersionNumbers.length);
      if (minNumberOfQualifiers == 0) {
        throw new IllegalArgumentException("Version: " + otherVersion + " is not a valid version");
      }
      for (int i = 0; i < minNumberOfQualifiers; i++) {
        int thisQualifier = Integer.valueOf(thisVersionNumbers[i]);
        int otherQualifier = Integer.valueOf(otherVersionNumbers[i]);
        if (thisQualifier != otherQualifier) {
          // Returns the raw difference: comparing 1.10 with 1.2 gives 10 - 2 = 8.
          return thisQualifier - otherQualifier;
        }
      }
      // Extra segments on the longer side count against zeros: 1.0.0 equals 1.0, while 1.0.3
      // compared with 1.0 returns 3.
      if (thisVersionNumbers.length > otherVersionNumbers.length) {
        for (int i = otherVersionNumbers.length; i < thisVersionNumbers.length; i++) {
          int trailingNumber = Integer.valueOf(thisVersionNumbers[i]);
          if (trailingNumber != 0) {
            return trailingNumber;
          }
        }
      } else if (thisVersionNumbers.length < otherVersionNumbers.length) {
        for (int i = thisVersionNumbers.length; i < otherVersionNumbers.length; i++) {
          int leadingNumber = Integer.valueOf(otherVersionNumbers[i]);
          if (leadingNumber != 0) {
            // Negated so that the longer other version ranks higher: 1.0 compared with 1.0.2
            // returns -2.
            return -leadingNumber;
          }
        }
      }
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Version: " + otherVersion + " is not a valid version");
    }
    return 0;
  }

  private String[] getVersionNumbersArray(String version) {
    String versionUpToHyphen = null;
    int indexOfHyphen = version.indexOf("-");
    // "4.2.1-SNAPSHOT" is compared as 4.2.1; a hyphen at index 0 leaves no numbers and is rejected
    // below.
    if (indexOfHyphen > 0) {
      versionUpToHyphen = version.substring(0, indexOfHyphen);
    } else if (indexOfHyphen == -1) {
      versionUpToHyphen = version;
    } else {
      throw new IllegalArgumentException("Version: " + version + " is not a valid version");
    }
    return versionUpToHyphen.split("\\.");
  }

}
