/*
 * Finds attribute helper component creators by name among every contribution to the extension
 * point. The contributions are read and sorted once and then served from a static cache.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Collections;
import java.util.List;

import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeHelperComponentCreator;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class AttributeHelperComponentManager {

    private static List<AttributeHelperComponentExtension> extensions;

    private AttributeHelperComponentManager() {
        throw new IllegalAccessError("This class is not meant to be instantiated");
    }

    public static List<AttributeHelperComponentExtension> values() {
        // Only the first call reads the extension point; later calls reuse the same sorted list,
        // so contributions added afterwards are not seen.
        if (extensions == null) {
            extensions = IExtensionPointReader.create(AttributeHelperComponentExtension.class).readAll();
            Collections.sort(extensions);
        }
        return extensions;

    }

    public static AttributeHelperComponentCreator fromName(String name) {
        for (AttributeHelperComponentExtension fieldEditorExtension : values()) {
            // Exact, case-sensitive match; the first match in name order wins, and an unknown name
            // gives null.
            if (fieldEditorExtension.getName().equals(name)) {
                return fieldEditorExtension.getAttributeHelperComponentCreator();
            }
        }
        return null;
    }
}
