package org.mule.flatfile.metadata.schema;

import com.garletia.flatfile.schema.model.Usage;

/**
 * Utility methods for metadata construction.
 */
public final class SchemaUtils
{
    private SchemaUtils() {}

    /**
     * Convenience method to screen out fields and components that are never
     * part of the record structure for either reading or writing the data.
     */
    public static boolean includeForUsage(Usage usage) {
        // A component is kept only when it is neither unused nor ignored. Either flag alone drops
        // it.
        return !usage.isUnused() && !usage.isIgnored();
    }
}
