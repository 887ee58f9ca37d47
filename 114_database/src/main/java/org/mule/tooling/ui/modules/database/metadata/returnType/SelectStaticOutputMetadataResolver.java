/*
 * Picks the output type name of a select operation from its streaming property.
 */
package org.mule.tooling.ui.modules.database.metadata.returnType;

import java.util.Map;

import org.mule.tooling.ui.modules.core.metadata.returnType.StaticOutputMetadataResolver;

public class SelectStaticOutputMetadataResolver implements StaticOutputMetadataResolver {

    @Override
    public String getReturnType(Map<String, String> properties) {
        // Yields false for a missing key or any value other than "true" in any case, so the List
        // type is the default.
        final boolean streaming = Boolean.parseBoolean(properties.get("streaming"));
        if (streaming) {
            return "java.util.Iterator<java.util.Map<java.lang.String,java.lang.String>>";
        }
        return "java.util.List<java.util.Map<java.lang.String,java.lang.Object>>";
    }
}
