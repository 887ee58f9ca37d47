/*
 * Static helpers that copy property sets between two MetaData objects, across all scopes or only
 * the listed ones. If either argument is null, nothing happens.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataProperties;
import org.mule.common.metadata.MetaDataPropertyScope;

public class MetaDataResolverUtils {

    public static void copyAllProperties(MetaData from, MetaData to) {
        if (from == null || to == null) {
            return;
        }
        // Adds the source's properties for each scope into the collection the target returns for
        // that scope. It does not replace the target's existing entries.
        for (MetaDataPropertyScope scope : MetaDataPropertyScope.values()) {
            MetaDataProperties newProperties = to.getProperties(scope);
            newProperties.addAll(from.getProperties(scope));
        }
    }

    /**
     * Called with no scopes, this copies nothing.
     */
    public static void copyProperties(MetaData from, MetaData to, MetaDataPropertyScope... scopes) {
        if (from == null || to == null) {
            return;
        }
        for (MetaDataPropertyScope scope : scopes) {
            MetaDataProperties newProperties = to.getProperties(scope);
            newProperties.addAll(from.getProperties(scope));
        }
    }
}
