package org.mule.tooling.client.bootstrap.api;

import java.util.LinkedHashMap;
import java.util.List;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.bootstrap.internal.DefaultToolingVersionResolverConfigurationBuilder;

/**
 * Provides all the configuration required by the {@link ToolingVersionResolver}
 */
public interface ToolingVersionResolverConfiguration {

    /**
     * @return the {@link MavenConfiguration} required to resolve the lifecycle versions
     */
    MavenConfiguration mavenConfiguration();

    /**
     * @return the {@link UpdatePolicy} used for remote versions
     */
    UpdatePolicy remoteVersionUpdatePolicy();

    /**
     * @return which of the releases will be actually resolved would respect the allowed suffixes.
     */
    List<String> allowedSuffixes();

    /**
     * @return the way in which the resolution should be done or which are the special cases that could happen
     */
    LinkedHashMap<String, String> mappings();

    /**
     * @return a {@link ToolingVersionResolverConfigurationBuilder}
     */
    static ToolingVersionResolverConfigurationBuilder builder() {
        // Each call returns a new builder. Mappings are typed as LinkedHashMap, which keeps
        // insertion order, while the DynamicToolingVersionResolverConfiguration adds a plain Map
        // that promises no order.
        return new DefaultToolingVersionResolverConfigurationBuilder();
    }

    /**
     * Builder of a {@link ToolingVersionResolverConfiguration}
     */
    interface ToolingVersionResolverConfigurationBuilder {
        /**
         * @param mavenConfiguration the {@link MavenConfiguration} required to resolve the lifecycle versions
         * @return a builder
         */
        ToolingVersionResolverConfigurationBuilder mavenConfiguration(MavenConfiguration mavenConfiguration);

        /**
         * @param updatePolicy a {@link UpdatePolicy}
         * @return a builder
         */
        ToolingVersionResolverConfigurationBuilder updatePolicy(UpdatePolicy updatePolicy);

        /**
         * @param suffixes which of the releases will be actually resolved would respect the allowed suffixes.
         * @return a builder
         */
        ToolingVersionResolverConfigurationBuilder allowedSuffixes(String... suffixes);

        /**
         * @param mappings the way in which the resolution should be done or which are the special cases that could happen
         * @return a builder
         */
        ToolingVersionResolverConfigurationBuilder mappings(LinkedHashMap<String, String> mappings);

        /**
         * @return a {@link ToolingVersionResolverConfiguration}
         */
        ToolingVersionResolverConfiguration build();
    }
}
