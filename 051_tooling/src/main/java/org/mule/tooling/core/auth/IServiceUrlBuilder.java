/*
 * Contract for producing one URL builder per platform service. The shared API version strings are
 * what implementations pass to withApiVersion.
 */
package org.mule.tooling.core.auth;

public interface IServiceUrlBuilder {

    String API_V1_VERSION = "v1";
    String API_V2_VERSION = "v2";
    String API_V3_VERSION = "v3";

    PlatformUrl.PlatformUrlBuilder mavenServiceBuilder();
    /**
     * Same Maven service as mavenServiceBuilder; the cloud implementation pins it to v1.
     */
    PlatformUrl.PlatformUrlBuilder oldMavenServiceBuilder();
    PlatformUrl.PlatformUrlBuilder graphServiceBuilder();
    PlatformUrl.PlatformUrlBuilder exchangeXAPIBuilder();
    PlatformUrl.PlatformUrlBuilder exchangeAssetBuilder();
    PlatformUrl.PlatformUrlBuilder designCenterBuilder();
    PlatformUrl.PlatformUrlBuilder apiDesignerBuilder();
    PlatformUrl.PlatformUrlBuilder gitEndpointBuilder();
    PlatformUrl.PlatformUrlBuilder cloudhubUrlBuilder();
    PlatformUrl.PlatformUrlBuilder acbCentralUrlBuilder();
    PlatformUrl.PlatformUrlBuilder asyncKitUrlBuilder();
    PlatformUrl.PlatformUrlBuilder anypointProfileUrlBuilder();
}
