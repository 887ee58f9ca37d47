/*
 * Maps "server" elements of the "org.mule.tooling.runtime" extension point, collected with
 * plugin-version filtering and sorting, and exposes each one's server id and enterprise flag.
 * compareTo puts enterprise definitions before others. Among enterprise ones it puts newer
 * versions first, and ToolingManager relies on this order when it takes the first entry.
 */
package org.mule.tooling.client.startup;

import org.apache.maven.artifact.versioning.ComparableVersion;
import org.mule.tooling.core.extensionpoint.PluginVersionFiltered;
import org.mule.tooling.core.runtime.server.extensionpoint.ServerDefinitionBaseExtension;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.features.Sorted;

@ExtensionPoint(
		extensionPointId = "org.mule.tooling.runtime",
		elementName = "server",
		collectorFeatures = {PluginVersionFiltered.class, Sorted.class}
)
public class ToolingServerDefinitionExtension extends ServerDefinitionBaseExtension implements Comparable<ToolingServerDefinitionExtension> {

    public String getServerId() {
        return this.serverId;
    }

    public boolean isEnterprise() {
        return isEnterprise;
    }

    @Override
    public int compareTo(ToolingServerDefinitionExtension other) {
        // The versions are compared as Maven versions with the operands swapped, so "4.10.0" sorts
        // before "4.9.0".
        if (isEnterprise && other.isEnterprise) {
            // Should use other then this so that it's reversed
            return new ComparableVersion(other.version).compareTo(new ComparableVersion(version));
        } else {
            // Enterprises go before communities
            return isEnterprise ? -1 : 1;
        }
    }
}
