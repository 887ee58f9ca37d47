/*
 * Format support flags for HL7 that take the XML defaults from the parent, except that creating
 * metadata from the opposite side and editing metadata are both reported as unsupported.
 */
package org.mule.tooling.datamapper.hl7;

import com.garletia.mule.datamapper.ui.graph.MappingFormat;
import com.garletia.mule.datamapper.ui.graph.format.DefaultMappingFormatSupport;

public class HL7MappingFormatSupports extends DefaultMappingFormatSupport {

    public HL7MappingFormatSupports() {
        super(MappingFormat.XML);
    }

    @Override
    public boolean supportCreateFromOpposite() {
        return false;
    }

    @Override
    public boolean supportEditMetadata() {
        return false;
    }
}
