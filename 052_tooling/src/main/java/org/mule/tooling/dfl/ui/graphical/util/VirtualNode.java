/*
 * Gives a placeholder mapping node with no tree node, an undefined metadata type, no children and
 * no root model. Its reference is a VirtualTreeReference, and its root information is null.
 */
package org.mule.tooling.dfl.ui.graphical.util;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.dfl.ui.graphical.references.VirtualTreeReference;

public class VirtualNode extends MappingNode{

    public VirtualNode() {
        super(new VirtualTreeReference(), false, null);
    }


    @Override
    public MetadataType getMetadataType() {
        return MetadataFactory.undefined();
    }

    @Override
    public boolean isVirtual() {
        return true;
    }

    @Override
    public boolean is(MetadataType dataType) {
        // Matches only a type equal to the undefined type, unlike the class-based check in the
        // superclass.
        return getMetadataType().equals(dataType);
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public boolean isRoot() {
        return isRoot;
    }

    /**
     * Overridden so the null root information passed to the superclass is never read.
     */
    @Override
    public MetadataType getRootModel() {
        return null;
    }

    @Override
    public boolean matchRoot(MetadataFormat dataType) {
        return false;
    }

    




}
