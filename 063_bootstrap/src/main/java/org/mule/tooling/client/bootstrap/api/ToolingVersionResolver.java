package org.mule.tooling.client.bootstrap.api;

import java.util.Optional;

/**
 * Contract for a resolver which tries to find a concrete Tooling lib version based on a specific version
 */
public interface ToolingVersionResolver {

    /**
     * Tries to resolve a tooling version based on a specific version.
     * @param muleVersion Mule version to match against versions.
     * @return the tooling version that will be used
     */
    ToolingVersion resolve(String muleVersion);

    /**
     * @return the {@link ToolingVersionResolverConfiguration} used by this resolver
     */
    DynamicToolingVersionResolverConfiguration getToolingVersionResolverConfiguration();

    /**
     * Type contained after {@link ToolingVersionResolver#resolve(String)} execution
     */
    interface ToolingVersion {

        /**
         * @return a proper lifecycle version used after tooling lib artifacts have been downloaded and used
         * with the ToolingRuntimeClientBootstrap
         */
        String getVersion();

        /**
         * @return an optional with a hypothetical previous version of the tooling lib. Could be used along with {@link #getVersion()}
         */
        Optional<String> getPreviousVersion();
    }
}
