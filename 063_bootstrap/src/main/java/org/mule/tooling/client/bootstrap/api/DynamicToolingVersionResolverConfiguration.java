/*
 * Adds dynamic string-to-string mappings to the resolver configuration.
 */
package org.mule.tooling.client.bootstrap.api;

import java.util.Map;

public interface DynamicToolingVersionResolverConfiguration extends ToolingVersionResolverConfiguration {

    Map<String, String> dynamicMappings();

}
