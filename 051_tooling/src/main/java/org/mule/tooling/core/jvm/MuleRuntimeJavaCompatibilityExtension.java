/*
 * Holds one contributed compatibility rule: the servers it targets and the Java version bounds,
 * filled through setters from extension attributes. getCompatibleJavaVersions builds an OSGi range
 * from the four bound fields, isVersionInRange tests a version against it, and matches hands
 * server selection to the ServerMatcher. The computer keeps the extensions that match a server and
 * intersects their ranges.
 */
package org.mule.tooling.core.jvm;

import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.ServerMatcher;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;

/**
 * This extension allows us to indicate which versions of Java Mule Runtime is compatible with.
 * A range can be set. By default this range is unlimited.
 */
@ExtensionPoint(extensionPointId = "org.mule.tooling.runtime.launch.javacompatibility")
public class MuleRuntimeJavaCompatibilityExtension {
  
  /**
   * Sentinel for an open upper end; CompatibilityResult compares bounds to these two constants
   * with equals to word open-ended ranges.
   */
  public static final Version DEFAULT_UPPER_BOUND = Version.valueOf("999.999.999");
  public static final Version DEFAULT_LOWER_BOUND = Version.emptyVersion;
  
  @ExtensionAttribute
  private ServerMatcher targetServers;
  
  /**
   * With every optional attribute left unset the range is [0.0.0,999.999.999), accepting
   * practically any version.
   */
  @ExtensionAttribute(optional = true)
  private Version lowerBound = DEFAULT_LOWER_BOUND;
  
  @ExtensionAttribute(optional = true)
  private boolean lowerBoundInclusive = true;

  @ExtensionAttribute(optional = true)
  private Version upperBound = DEFAULT_UPPER_BOUND;
  
  @ExtensionAttribute(optional = true)
  private boolean upperBoundInclusive = false;
  
  public ServerMatcher getTargetServers() {
    return targetServers;
  }

  public void setTargetServers(ServerMatcher targetServers) {
    this.targetServers = targetServers;
  }

  /**
   * The range is rebuilt on each call, so setter changes take effect at once. Example: lower 8
   * inclusive and upper 11 exclusive give [8.0.0,11.0.0), which includes 10.0.2 but not 11.0.0.
   */
  public VersionRange getCompatibleJavaVersions() {
    char rightType = upperBoundInclusive ? ']' : ')';
    char leftType = lowerBoundInclusive ? '[' : '(';
    return new VersionRange(leftType, lowerBound, upperBound, rightType);
  }
  
  public void setLowerBound(Version lowerBound) {
    this.lowerBound = lowerBound;
  }

  public void setLowerBoundInclusive(boolean lowerBoundInclusive) {
    this.lowerBoundInclusive = lowerBoundInclusive;
  }

  public void setUpperBound(Version upperBound) {
    this.upperBound = upperBound;
  }

  public void setUpperBoundInclusive(boolean upperBoundInclusive) {
    this.upperBoundInclusive = upperBoundInclusive;
  }
  
  public boolean isVersionInRange(Version javaVersion) {
    return getCompatibleJavaVersions().includes(javaVersion);
  }

  public boolean matches(IServerDefinition server) {
    return this.targetServers.matches(server);
  }

}
