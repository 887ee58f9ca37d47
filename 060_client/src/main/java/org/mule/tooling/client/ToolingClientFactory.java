/*
 * Builds the tooling client used by the executors. A system property can swap in a mock client.
 * Otherwise the factory bootstraps a tooling runtime client for the project and points it at the
 * runtime instance's tooling URL with its agent token. Timeouts come from preferences. Target
 * runtime version and metadata cache storage are enabled where the bootstrap supports them, and
 * the result is wrapped in an agent client. The single factory is created lazily from the Studio
 * context, and building is synchronized on it.
 */
package org.mule.tooling.client;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.agent.impl.DefaultAgentToolingClient;
import org.mule.tooling.client.api.ToolingClient;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.configuration.agent.AgentConfiguration;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrap;
import org.mule.tooling.client.metadata.ToolingMetadataCacheStorageFactory;
import org.mule.tooling.client.mock.impl.DefaultMockToolingClient;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.tooling.ToolingClientBootstrap;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.runtime.controller.IMuleInstance;

public class ToolingClientFactory {

    public static ToolingClientFactory getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Holder idiom: the instance is created the first time getInstance runs. JVM class
     * initialization ensures it is created only once.
     */
    private static class LazyHolder {

        private static final ToolingClientFactory instance = (ToolingClientFactory) EclipseContextHelper.createFromStudioContext(ToolingClientFactory.class);
    }

    /**
     * System property name read with Boolean.getBoolean, so the mock client is used only when the
     * property is set to true, ignoring case.
     */
    private final String MOCK_TOOLING_CLIENT = "mockToolingClient";

    public static ToolingClient buildToolingClient(IMuleInstance instance, IMuleProject muleProject) throws Exception {
        return getInstance().doBuildToolingClient(instance, muleProject);
    }

    public synchronized ToolingClient doBuildToolingClient(IMuleInstance instance, IMuleProject muleProject) throws Exception {

        boolean useMockClient = Boolean.getBoolean(MOCK_TOOLING_CLIENT);
        if (useMockClient) {
            return new DefaultMockToolingClient();
        }

        // Timeouts come from the plugin preference store. Under IPreferenceStore defaults, a key
        // with no value reads as 0.
        IPreferenceStore preferenceStore = Activator.getInstance().getPreferenceStore();
        int defaultConnectionTimeout = preferenceStore.getInt("toolingClient.defaultConnectionTimeout");
        int defaultReadTimeout = preferenceStore.getInt("toolingClient.defaultReadTimeout");

        ToolingRuntimeClientBootstrap toolingBootstrap = ToolingClientBootstrap.buildToolingBootstrap(muleProject);
        // Without a bootstrap for the project no client is built. A warning is logged and null is
        // returned.
        if (toolingBootstrap != null) {

            String toolingApiURL = instance.toolingURL();
            String authorizationToken = instance.getAgentToken();
            String muleVersion = muleProject.getServerDefinition().getVersion();

            try {
                // The agent is configured with the latest server definition's version, while the
                // project's Mule version is passed on as the target runtime version.
                String toolingInstanceMuleVersion = ToolingManager.getLatestServerDefinition().getVersionWithSuffix();
                AgentConfiguration.Builder agentConfigurationBuilder = AgentConfiguration.builder()
                        .withToolingApiUrl(new URL(toolingApiURL))
                        .withAuthorizationToken(authorizationToken)
                        .withMuleVersion(toolingInstanceMuleVersion)
                        .withDefaultConnectionTimeout(defaultConnectionTimeout)
                        .withDefaultReadTimeout(defaultReadTimeout);

                ToolingRuntimeClient.Builder toolingClientBuilder = toolingBootstrap.getToolingRuntimeClientBuilderFactory().create();

                // The action runs only when the bootstrap's tooling version supports the feature.
                // Here it passes the project's own Mule version.
                toolingClientBuilder.withTargetRuntimeVersion().ifEnabled(action -> action.perform(muleVersion));

                // When cache storage is unsupported, a warning naming both versions is logged and
                // the client is built without it.
                if (toolingClientBuilder.withMetadataCacheStorageFactory().isEnabled()) {
                    toolingClientBuilder.withMetadataCacheStorageFactory()
                            .ifEnabled(action -> action.perform(new ToolingMetadataCacheStorageFactory()));
                } else {
                    MuleCorePlugin.logWarning(String.format(
                            "Cannot configure metadata cache storage for tooling version [%s] and mule version [%s]. Performance may be affected by this."
                                    + " If you are not using the latest components, please consider updating your Studio installation.",
                            toolingBootstrap.getToolingVersion(), muleVersion));
                }

                // The Maven settings and the agent configuration are applied last, just before the
                // runtime client is built.
                ToolingRuntimeClient toolingRuntimeClient = toolingClientBuilder
                        .withMavenConfiguration(getToolingMavenConfiguration())
                        .withRemoteAgentConfiguration(agentConfigurationBuilder.build())
                        .build();

                return new DefaultAgentToolingClient(toolingRuntimeClient);
            } catch (MalformedURLException e) {
                MuleCorePlugin.logError("Could not parse tooling URL '" + toolingApiURL + "'", e);
                return null;
            }
        } else {
            MuleCorePlugin.logWarning("Unable to create ToolingClient.");
            return null;
        }

    }

    /**
     * Uses the user's Maven configuration as provided by MavenCore.
     */
    private MavenConfiguration getToolingMavenConfiguration() {
        return MavenCore.newUserMavenConfiguration();
    }

}
