/*
 * Describes one contributed kind of metadata definition: a label and a factory for its editor,
 * plus the OSGi bundle that supplied it. The extension-point annotations mark which fields are
 * filled from a contribution. Instances sort by label.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types.extensions;

import javax.inject.Inject;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.osgi.framework.Bundle;

@ExtensionPoint(extensionPointId = "org.mule.tooling.ui.modules.core.metadataDefinitionType")
public class MetadataDefinitionType implements Comparable<MetadataDefinitionType> {

    /**
     * Filled by injection, not by an extension attribute.
     */
    @Inject
    private Bundle bundle;
    
    @ExtensionAttribute
    private String label;

    @ExtensionAttribute
    private MetadataEditorFactory editorFactory;

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public MetadataEditorFactory getEditorFactory() {
        return editorFactory;
    }

    public void setEditorFactory(MetadataEditorFactory editorFactory) {
        this.editorFactory = editorFactory;
    }

    @Override
    public int compareTo(MetadataDefinitionType o) {
        // Uses String's natural order, which is case-sensitive, so "Zeta" sorts before "alpha".
        return this.getLabel().compareTo(o.getLabel());
    }
}
