/*
 * Loads the contributed metadata definition types from an extension point on first use and sorts
 * them by their natural order. A type can then be found by its exact label, or as the first type
 * whose editor factory accepts a given metadata model.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import java.util.Collections;
import java.util.List;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.extensions.MetadataDefinitionType;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class MetadataDefinitionManager {

    private static List<MetadataDefinitionType> extensions;

    public static List<MetadataDefinitionType> values() {
        // Read once and reused afterwards, so the sort order decides which type the lookups below
        // return first.
        if (extensions == null) {
            extensions = IExtensionPointReader.create(MetadataDefinitionType.class).readAll();
            Collections.sort(extensions);
        }
        return extensions;
    }

    public static MetadataDefinitionType fromLabel(String label) {
        for (MetadataDefinitionType item : values()) {
            if (item.getLabel().equals(label)) {
                return item;
            }
        }
        // Null when no label matches, which includes a null label.
        return null;
    }

    public static MetadataDefinitionType fromMetadata(MetadataType model) {
        for (MetadataDefinitionType item : values()) {
            if (item.getEditorFactory().apply(model)) {
                return item;
            }
        }
        return null;
    }
}
