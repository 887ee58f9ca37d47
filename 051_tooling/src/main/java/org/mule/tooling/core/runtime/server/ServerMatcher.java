package org.mule.tooling.core.runtime.server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;

public class ServerMatcher {

  private static final String LEFT_DELIM = "[\\[\\(]?";
  private static final String VERSION_INNER = "[0-9.,]+";
  private static final String RIGHT_DELIM = "[\\]\\)]?";
  /**
   * Group 2 is the version or range with its optional brackets and group 3 the optional qualifier,
   * e.g. "mule[3.8.0,4.0.0)ee" gives "[3.8.0,4.0.0)" and "ee".
   */
  private static final String SERVER_MATCHER_REGEX = "(mule|gateway)?(" + LEFT_DELIM + VERSION_INNER + RIGHT_DELIM + ")\\.?(ee|ce)?";

  private VersionRange versionRange;
  private Version version;
  private String qualifier;

  /**
   * Parses the specified string as an impl matcher description.
   * 
   * @param value The impl matcher description to parse.
   * @return The parsed impl matcher description or <code>null</code> if the given
   *         string does not represent a impl matcher description.
   */
  public static ServerMatcher valueOf(String value) {
    Pattern pattern = Pattern.compile(SERVER_MATCHER_REGEX);
    Matcher matcher = pattern.matcher(value);
    if (matcher.matches()) {
      // The whole string must match. The "mule"/"gateway" prefix in group 1 is dropped, so both
      // prefixes build equal matchers.
      return new ServerMatcher(matcher.group(2), matcher.group(3));
    }
    return null;
  }

  /**
   * Constructs a new impl matcher from the given input.
   * 
   * @param value The string description of the impl matcher.
   * @return The created impl matcher or <code>null</code> if the given string
   *         does not represent a impl matcher description.
   */
  public static ServerMatcher fromString(String value) {
    return valueOf(value);
  }

  /**
   * Constructs an impl matcher based in the string representation of a version or version range and an optional
   * qualifier.
   */
  public ServerMatcher(String innerVersion, String qualifier) {
    // A comma selects a range, otherwise an exact version, so exactly one of version and
    // versionRange is set. The range text keeps its brackets because VersionRange parses them.
    if (innerVersion.contains(",")) {
      versionRange = new VersionRange(innerVersion);
    } else {
      version = Version.parseVersion(extractInnerVersion(innerVersion));
    }
    this.qualifier = qualifier;
  }

  /**
   * Strips at most one leading and one trailing bracket, e.g. "[4.1.0]" gives "4.1.0". Throws
   * IllegalArgumentException if the text has any other shape.
   */
  public String extractInnerVersion(String text) {
    Pattern pattern = Pattern.compile(LEFT_DELIM + "(" + VERSION_INNER + ")" + RIGHT_DELIM);
    java.util.regex.Matcher matcher = pattern.matcher(text);
    if (!matcher.matches()) {
      throw new IllegalArgumentException(text);
    }
    return matcher.group(1);
  }

  public VersionRange getVersionRange() {
    return versionRange;
  }

  public Version getVersion() {
    return version;
  }

  public String getQualifier() {
    return qualifier;
  }

  /**
   * Tells if the targetServer matches with the matcher criteria.
   */
  public boolean matches(IServerDefinition targetServer) {
    // Version.parseVersion throws IllegalArgumentException if the server reports a malformed
    // version.
    return matches(getVersionFromServer(targetServer), targetServer.isEnterpriseRuntime());
  }

  /**
   * isEnterprise is unboxed when the qualifier is "ee", so it must not be null then.
   */
  public boolean matches(Version version, Boolean isEnterprise) {
    boolean versionMatches = this.version != null ? versionMatches(version, this.version) : versionMatches(version, versionRange);
    if (versionMatches) {
      // Only "ee" narrows the match. A "ce" or absent qualifier accepts enterprise and community
      // runtimes alike.
      if ("ee".equals(qualifier))
        return isEnterprise;
      return true;
    }
    return false;
  }

  @Deprecated
  public boolean matches(ServerDefinition serverDefinition) {
    return matches((IServerDefinition) serverDefinition);
  }

  private boolean versionMatches(Version targetServerVersion, Version version) {
    // Exact equality, so a matcher for 4.1.0 does not match 4.1.1.
    return targetServerVersion.equals(version);
  }

  private boolean versionMatches(Version targetServerVersion, VersionRange versionRange) {
    return versionRange.includes(targetServerVersion);
  }

  private Version getVersionFromServer(IServerDefinition targetServer) {
    return Version.parseVersion(targetServer.getVersion());
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((qualifier == null) ? 0 : qualifier.hashCode());
    result = prime * result + ((version == null) ? 0 : version.hashCode());
    result = prime * result + ((versionRange == null) ? 0 : versionRange.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    ServerMatcher other = (ServerMatcher) obj;
    if (qualifier == null) {
      if (other.qualifier != null) {
        return false;
      }
    } else if (!qualifier.equals(other.qualifier)) {
      return false;
    }
    if (version == null) {
      if (other.version != null) {
        return false;
      }
    } else if (!version.equals(other.version)) {
      return false;
    }
    if (versionRange == null) {
      if (other.versionRange != null) {
        return false;
      }
    } else if (!versionRange.equals(other.versionRange)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "ServerMatcher [versionRange=" + versionRange + ", version=" + version + ", qualifier=" + qualifier + "]";
  }

}
