package org.mule.tooling.core.auth;

/**
 * A control plane of the platform: its name (as stored in the region preference), its base URL (ending with "/"),
 * the master organization of a custom region and the host prefix that tells the regions apart ("" for the default
 * region, null for a custom one).
 */
public class PlatformRegion {

  /**
   * The platform's domain; the system property lets a run point the studio at another host (e.g. a loopback
   * stand-in).
   */
  static final String DOMAIN = System.getProperty("org.mule.tooling.platform.domain", "anypoint.garletia.com");

  public static final PlatformRegion US = new PlatformRegion("US", "https://" + DOMAIN + "/", "", "");
  public static final PlatformRegion EU = new PlatformRegion("EU", "https://eu1." + DOMAIN + "/", "", "eu1");
  public static final PlatformRegion GOV = new PlatformRegion("GOV", "https://gov." + DOMAIN + "/", "", "gov");

  private final String name;
  private final String url;
  private final String masterOrgId;
  private final String prefix;

  /**
   * A custom region ("Other"): its URL as the user typed it, with a trailing "/" added when missing.
   */
  public PlatformRegion(String name, String url, String masterOrgId) {
    this(name, url.isEmpty() || url.endsWith("/") ? url : url + "/", masterOrgId, null);
  }

  private PlatformRegion(String name, String url, String masterOrgId, String prefix) {
    this.name = name;
    this.url = url;
    this.masterOrgId = masterOrgId;
    this.prefix = prefix;
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }

  public String getMasterOrgId() {
    return masterOrgId;
  }

  public String getPrefix() {
    return prefix;
  }
}
