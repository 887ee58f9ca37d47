package org.mule.tooling.core.auth;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * The platform URLs of the active control plane. The active platform is the private cloud instance when it is
 * enabled ("org.mule.tooling.onprem.enabled"), else the selected region; the service URLs are derived from it by
 * the cloud or the private-cloud URL builder.
 */
public final class PlatformUrls {

  private static final String PCE_ENABLED = "org.mule.tooling.onprem.enabled";
  private static final String PCE_URL = "org.mule.tooling.onprem.url";
  private static final String CLIENT_ID = "org.mule.tooling.platform.client.id";
  private static final String CLIENT_SECRET = "org.mule.tooling.platform.client.secret";
  private static final String REDIRECT_URL = "org.mule.tooling.platform.redirect.url";

  private PlatformUrls() {
  }

  /**
   * The base URL of the active platform, ending with "/".
   */
  public static String getActivePlatformUrl() {
    IEclipsePreferences preferences = LoginManager.getPreferences();
    if (preferences.getBoolean(PCE_ENABLED, false)) {
      String pceUrl = preferences.get(PCE_URL, "");
      return pceUrl.endsWith("/") ? pceUrl : pceUrl + "/";
    }
    PlatformRegion region = RegionUrlResolver.getInstance().getPlatformRegion();
    return (region != null ? region : PlatformRegion.US).getUrl();
  }

  /**
   * The platform that the API gateway of a launched runtime pairs with: the active platform.
   */
  public static String getActiveGatewayPlatformUrl() {
    return getActivePlatformUrl();
  }

  /**
   * The analytics ingest of the active platform: its host under "analytics-ingest.", without a trailing "/"
   * (https://analytics-ingest.anypoint.garletia.com for https://anypoint.garletia.com/).
   */
  public static String getActiveGatewayAnalyticsUrl() {
    java.net.URI platform = java.net.URI.create(getActivePlatformUrl());
    return platform.getScheme() + "://analytics-ingest." + platform.getAuthority();
  }

  public static String getActiveGraphServiceUrl() {
    return serviceUrlBuilder().graphServiceBuilder().build().getUrl();
  }

  public static String getMavenFacadeUrl() {
    return serviceUrlBuilder().mavenServiceBuilder().build().getUrl();
  }

  /**
   * The Maven facade of one organization's Exchange repository: what "mvn deploy" publishes to.
   */
  public static String getOrganizationBasedMavenFacadeUrl(String organizationId) {
    return serviceUrlBuilder().mavenServiceBuilder().append("organizations").append(organizationId).append("maven").build()
        .getUrl();
  }

  /**
   * The Exchange page of an asset (of one version when given), ending with "/".
   */
  public static String getExchangeAssetUrl(String groupId, String assetId, java.util.Optional<String> version) {
    PlatformUrl.PlatformUrlBuilder asset = serviceUrlBuilder().exchangeAssetBuilder().append(groupId).append(assetId);
    return (version.isPresent() ? asset.append(version.get()) : asset).build().getUrl() + "/";
  }

  public static String getActiveExchangeXAPIUrl() {
    return serviceUrlBuilder().exchangeXAPIBuilder().build().getUrl();
  }

  /**
   * The Exchange web page of the active platform, ending with "/".
   */
  public static String getActiveExchangeUrl() {
    return serviceUrlBuilder().exchangeAssetBuilder().build().getUrl() + "/";
  }

  /**
   * The git endpoint of the active platform's design center: git over HTTP below it needs the signed-in user.
   */
  public static String getDesignCenterGitEndpoint() {
    return serviceUrlBuilder().gitEndpointBuilder().build().getUrl();
  }

  public static String getApiDesignerProjectUrl(String projectId) {
    return serviceUrlBuilder().apiDesignerBuilder().append(projectId).build().getUrl();
  }

  public static String getDefaultExchangeUrl() {
    return new CloudServiceUrlBuilder(PlatformUrl.builder(PlatformRegion.US.getUrl())).exchangeAssetBuilder().build().getUrl() + "/";
  }

  /**
   * The OAuth client of the studio, from the system properties of the same names (none is built in).
   */
  public static String getStudioClientId() {
    return System.getProperty(CLIENT_ID, "");
  }

  public static String getStudioClientSecret() {
    return System.getProperty(CLIENT_SECRET, "");
  }

  /**
   * Where the sign-in page sends the authorization code back to.
   */
  public static String getRedirectCsUrl() {
    return System.getProperty(REDIRECT_URL, getActivePlatformUrl() + "accounts/login/studio");
  }

  static IServiceUrlBuilder serviceUrlBuilder() {
    PlatformUrl.PlatformUrlBuilder platform = PlatformUrl.builder(getActivePlatformUrl());
    return LoginManager.getPreferences().getBoolean(PCE_ENABLED, false) ? new PceServiceUrlBuilder(platform)
        : new CloudServiceUrlBuilder(platform);
  }
}
