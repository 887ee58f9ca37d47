/*
 * Introspection service returning fixed answers built from the constants below. Billable flows
 * reports a single flow, named by MOCK_FLOW_NAME, flagged as neither an API implementation nor a
 * trigger. The Java 17 compatibility check ignores the project path and reports one plugin, keyed
 * by its name, whose coordinates and supported Java versions all come from the constants.
 */
package org.mule.tooling.client.mock.impl;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.mule.tooling.client.api.IntrospectionToolingService;
import org.mule.tooling.client.api.introspection.IntrospectionAPIResponse;
import org.mule.tooling.client.api.introspection.IntrospectionFlow;
import org.mule.tooling.client.api.introspection.IntrospectionJavaComponents;
import org.mule.tooling.client.api.introspection.IntrospectionMulePlugin;

public class DefaultMockIntrospectionService implements IntrospectionToolingService {

    private static final String MOCK_FLOW_NAME = "mock-flow";
    private static final String MOCK_PLUGIN_NAME = "Mock Mule Plugin";
    private static final String MOCK_GROUP_ID = "mock-group-id";
    private static final String MOCK_ARTIFACT_ID = "mock-artifact-id";
    private static final String MOCK_VERSION = "1.0.0";
    /**
     * List.of gives an immutable list, so a caller cannot modify the versions reported by the
     * plugin.
     */
    private static final List<String> MOCK_SUPPORTED_JAVA_VERSIONS = List.of("1.8", "11", "17");

    @Override
    public IntrospectionAPIResponse getBillableFlows() {
        IntrospectionFlow mockFlow = IntrospectionFlow.newBuilder()
                .withApiImplementation(false)
                .withTrigger(false)
                .build();

        // Map.of yields an immutable single-entry map keyed by the flow name.
        return new IntrospectionAPIResponse(Map.of(MOCK_FLOW_NAME, mockFlow));
    }

    @Override
    public IntrospectionAPIResponse getJava17Compatibility(Path projectPath) {
        // The asset id is filled from MOCK_ARTIFACT_ID and the version from MOCK_VERSION.
        IntrospectionMulePlugin mockPlugin = IntrospectionMulePlugin.newBuilder()
                .withName(MOCK_PLUGIN_NAME)
                .withGroupId(MOCK_GROUP_ID)
                .withAssetId(MOCK_ARTIFACT_ID)
                .withSemverVersion(MOCK_VERSION)
                .withSupportedJavaVersions(MOCK_SUPPORTED_JAVA_VERSIONS)
                .build();

        IntrospectionJavaComponents mockComponents = new IntrospectionJavaComponents(
                Map.of(MOCK_PLUGIN_NAME, mockPlugin)
        );

        return new IntrospectionAPIResponse(mockComponents);
    }
}
