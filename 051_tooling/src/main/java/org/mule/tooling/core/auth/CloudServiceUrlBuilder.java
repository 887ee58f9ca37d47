/*
 * Derives a builder for each platform service from one builder supplied at construction, by adding
 * a prefix, a suffix, path segments or an API version to it. Every method starts from the same
 * stored builder. The two Maven variants differ only in version: the current one asks the Maven
 * facade for its version on each call, while the old one fixes v1.
 */
package org.mule.tooling.core.auth;

import org.mule.tooling.core.m2.ExchangeMavenFacade;

public class CloudServiceUrlBuilder implements IServiceUrlBuilder {

    private static final String EXCHANGE = "exchange";
    private static final String MAVEN = "maven";
    private static final String DESIGNER = "designer";
    private static final String API_DESIGNER = "api-designer";
    private static final String MULESOFT_VCS = "designcenter";

    private PlatformUrl.PlatformUrlBuilder activePlatformBuilder;

    public CloudServiceUrlBuilder(PlatformUrl.PlatformUrlBuilder activePlatformBuilder) {
        this.activePlatformBuilder = activePlatformBuilder;
    }

    @Override
    public PlatformUrl.PlatformUrlBuilder mavenServiceBuilder() {
        return mavenService().withApiVersion(ExchangeMavenFacade.getCurrentAPIVersion());
    }

    /**
     * Shared by both Maven builders: the Maven name is used as the prefix and as the first path
     * segment.
     */
    private PlatformUrl.PlatformUrlBuilder mavenService() {
        return activePlatformBuilder.withPrefix(MAVEN).append(MAVEN);
    }

    @Override
    public PlatformUrl.PlatformUrlBuilder graphServiceBuilder() {
        return activePlatformBuilder.withSuffix("graph").append("graphql").withApiVersion(API_V2_VERSION);
    }

    @Override
    public PlatformUrl.PlatformUrlBuilder exchangeXAPIBuilder() {
        // Same base as exchangeAssetBuilder, plus the v1 API version.
        return exchangeAssetBuilder().withApiVersion(API_V1_VERSION);
    }

    @Override
    public PlatformUrl.PlatformUrlBuilder exchangeAssetBuilder() {
        return activePlatformBuilder.withSuffix(EXCHANGE);
    }

    @Override
    public PlatformUrl.PlatformUrlBuilder designCenterBuilder() {
        // Appends the design center and designer segments, then a final '#' segment.
        return activePlatformBuilder.append(MULESOFT_VCS).append(DESIGNER).append("#");
    }

    @Override
    public PlatformUrl.PlatformUrlBuilder oldMavenServiceBuilder() {
        return mavenService().withApiVersion(API_V1_VERSION);
    }

    @Override
    public PlatformUrl.PlatformUrlBuilder apiDesignerBuilder() {
        return activePlatformBuilder.append(MULESOFT_VCS).append(API_DESIGNER);
    }

    @Override
    public PlatformUrl.PlatformUrlBuilder gitEndpointBuilder() {
        return activePlatformBuilder.append("git");
    }

    @Override
    public PlatformUrl.PlatformUrlBuilder cloudhubUrlBuilder() {
        // Returns the stored builder itself, with nothing added.
        return activePlatformBuilder;
    }

    @Override
    public PlatformUrl.PlatformUrlBuilder acbCentralUrlBuilder() {
        return activePlatformBuilder.withSuffix("codebuilder");
    }

    @Override
    public PlatformUrl.PlatformUrlBuilder asyncKitUrlBuilder() {
        // The version is the literal v1 here, equal to API_V1_VERSION.
        return activePlatformBuilder.withSuffix("codebuilder/webide").withApiVersion("v1");
    }

    @Override
    public PlatformUrl.PlatformUrlBuilder anypointProfileUrlBuilder() {
        return activePlatformBuilder.append("accounts").append("api").append("profile");
    }
}
