/*
 * Reads all field editor extensions on first use, sorts them by name and keeps them in a static
 * list. fromName then looks a creator up by exact name with a linear scan over that list.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Collections;
import java.util.List;

import org.mule.tooling.ui.modules.core.widgets.meta.creators.FieldEditorCreator;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class FieldEditorManager
{

    private static List<FieldEditorExtension> extensions;

    public static List<FieldEditorExtension> values() {
        // Only the first call reads and sorts; later calls return the same cached list.
        if (extensions == null) {
            IExtensionPointReader<FieldEditorExtension> reader = IExtensionPointReader.create(FieldEditorExtension.class);
            extensions = reader.readAll();
            Collections.sort(extensions);
        }
        return extensions;
    }

    public static FieldEditorCreator fromName(String name) {
        for (FieldEditorExtension f : values()) {
            if (f.getName().equals(name)) {
                return f.getFieldEditorCreator();
            }
        }
        // Returned when no extension carries the given name.
        return null;
    }
}
