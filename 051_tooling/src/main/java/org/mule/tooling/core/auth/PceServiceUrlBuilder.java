/*
 * Derives service-specific URL builders from the single active platform builder given at
 * construction. It adds suffixes, path segments and API versions for Exchange Maven, GraphQL,
 * Exchange assets, Design Center, API Designer and git. The Maven builder's API version depends on
 * a user preference, which is read each time that builder is asked for.
 */
package org.mule.tooling.core.auth;

import org.mule.tooling.core.auth.PlatformUrl.PlatformUrlBuilder;

public class PceServiceUrlBuilder implements IServiceUrlBuilder {

  private PlatformUrlBuilder activePlatformBuilder;

  public PceServiceUrlBuilder(PlatformUrlBuilder activePlatformBuilder) {
    this.activePlatformBuilder = activePlatformBuilder;
  }

  @Override
  public PlatformUrlBuilder mavenServiceBuilder() {
    // The preference defaults to true, so the Maven facade is addressed as v2 unless the
    // preference is switched off. When false it falls back to v1, which gives the same result as
    // oldMavenServiceBuilder.
    boolean exchangeMavenFacadeV2 = LoginManager.getPreferences().getBoolean("org.mule.tooling.ui.properties.enable.api.dependencies", true);
    PlatformUrlBuilder platformUrlBuilder = null;
    if (exchangeMavenFacadeV2) {
      platformUrlBuilder = mavenService().withApiVersion("v2");
    } else {
      platformUrlBuilder = mavenService().withApiVersion("v1");
    }
    return platformUrlBuilder;
  }

  /**
   * Shared base for both Maven builders: the exchange/maven suffix plus a maven segment, with the
   * API version left for the caller to add.
   */
  private PlatformUrlBuilder mavenService() {
    return this.activePlatformBuilder.withSuffix("exchange/maven").append("maven");
  }

  @Override
  public PlatformUrlBuilder graphServiceBuilder() {
    return this.activePlatformBuilder.withSuffix("graph").append("graphql").withApiVersion("v2");
  }

  @Override
  public PlatformUrlBuilder exchangeXAPIBuilder() {
    return exchangeAssetBuilder().withApiVersion("v1");
  }

  @Override
  public PlatformUrlBuilder exchangeAssetBuilder() {
    return activePlatformBuilder.withSuffix("exchange");
  }

  @Override
  public PlatformUrlBuilder designCenterBuilder() {
    return activePlatformBuilder.append("designcenter").append("designer").append("#");
  }

  @Override
  public PlatformUrlBuilder oldMavenServiceBuilder() {
    return mavenService().withApiVersion("v1");
  }

  @Override
  public PlatformUrlBuilder apiDesignerBuilder() {
    return this.activePlatformBuilder.append("designcenter").append("api-designer");
  }

  @Override
  public PlatformUrlBuilder gitEndpointBuilder() {
    return this.activePlatformBuilder.append("git");
  }

@Override
public PlatformUrlBuilder cloudhubUrlBuilder() {
	 // Cloudhub uses the active platform builder itself, with nothing added to it.
	 return this.activePlatformBuilder;

}

@Override
public PlatformUrl.PlatformUrlBuilder acbCentralUrlBuilder() {
	return null;
}

@Override
public PlatformUrl.PlatformUrlBuilder asyncKitUrlBuilder() {
	return null;
}

@Override
public PlatformUrl.PlatformUrlBuilder anypointProfileUrlBuilder() {
	return null;
}
}
