/*
 * Builds metadata fields from a fixed-width flat file schema exactly as the base factory does,
 * except that reference and group fields are labelled with their key alone, without the segment
 * name or group ident the base appends.
 */
package org.mule.tooling.ui.flatfile.contribution;

import com.garletia.flatfile.schema.model.Segment;
import com.garletia.flatfile.schema.model.Structure;

import org.mule.common.metadata.field.property.MetaDataFieldProperty;
import org.mule.common.metadata.property.LabelMetaDataProperty;

public class FixedWidthMetaDataFieldFactory extends FlatFileMetaDataFieldFactory {

    public FixedWidthMetaDataFieldFactory(Structure structure, Segment segment) {
        super(structure, segment);
    }

    //Fixed Width labels show only the key
    @Override
    protected MetaDataFieldProperty buildLabel(String key, String ident) {
        return new LabelMetaDataProperty(key);
    }

}
