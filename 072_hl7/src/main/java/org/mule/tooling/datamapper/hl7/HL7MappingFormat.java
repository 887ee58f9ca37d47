/*
 * Describes the HL7 mapping format: its id and label are both "HL7", the id the HL7 properties
 * classes use to look it up, and it reuses the XML icon.
 */
package org.mule.tooling.datamapper.hl7;

import com.garletia.mule.datamapper.ui.graph.IMappingFormat;
import com.garletia.mule.datamapper.ui.graph.IMappingFormatFactory;
import com.garletia.mule.datamapper.ui.utils.DataMapperImages;

import org.eclipse.swt.graphics.Image;

public class HL7MappingFormat implements IMappingFormat {

    public static final String HL7 = "HL7";

    @Override
    public String getLabel() {
        return HL7;
    }

    @Override
    public String getId() {
        return HL7;
    }

    @Override
    public Image getIcon() {
        return DataMapperImages.get().getImageByPath("icons/xml-16x16.png");
    }

    @Override
    public IMappingFormatFactory getFactory() {
        // A new factory is built on every call; the factory holds no fields of its own.
        return new HL7MappingFormatFactory();
    }

}
