/*
 * Holds one contribution to the fieldEditorCreator extension point: the annotated fields receive
 * the contribution's name and, from its 'class' attribute, a FieldEditorCreator instance.
 * Instances order by name so that FieldEditorManager can sort them.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.meta.creators.FieldEditorCreator;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;

@ExtensionPoint(extensionPointId = "org.mule.tooling.ui.modules.core.fieldEditorCreator")
public class FieldEditorExtension implements Comparable<FieldEditorExtension> {

    @ExtensionAttribute
    private String name;
    @ExtensionAttribute(attributeName = "class")
    private FieldEditorCreator fieldEditorCreator;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FieldEditorCreator getFieldEditorCreator() {
        return fieldEditorCreator;
    }

    public void setFieldEditorCreator(FieldEditorCreator fieldEditorCreator) {
        this.fieldEditorCreator = fieldEditorCreator;
    }

    @Override
    public int compareTo(FieldEditorExtension o) {
        // Both names must be set, since getName() is dereferenced; ordering is plain lexicographic
        // String order.
        return getName().compareTo(o.getName());
    }
}
