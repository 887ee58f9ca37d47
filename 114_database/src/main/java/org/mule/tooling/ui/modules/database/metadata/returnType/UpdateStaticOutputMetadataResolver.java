/*
 * Picks the output type name of an update operation from its bulkMode property.
 */
package org.mule.tooling.ui.modules.database.metadata.returnType;

import java.util.Map;

import org.mule.tooling.ui.modules.core.metadata.returnType.StaticOutputMetadataResolver;

public class UpdateStaticOutputMetadataResolver implements StaticOutputMetadataResolver {

    @Override
    public String getReturnType(Map<String, String> properties) {
        // A missing or non-"true" value gives "java.lang.Integer"; "true" gives
        // "java.lang.Integer[]".
        final boolean bulkMode = Boolean.parseBoolean(properties.get("bulkMode"));
        if (bulkMode) {
            return Integer.class.getCanonicalName() + "[]";
        } else {
            return Integer.class.getCanonicalName();
        }
    }

}
