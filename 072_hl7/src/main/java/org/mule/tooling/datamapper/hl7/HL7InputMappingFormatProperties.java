/*
 * Supplies the XML input properties used for the HL7 format, differing from its XML parent only in
 * reporting the HL7 mapping format instead.
 */
package org.mule.tooling.datamapper.hl7;

import com.tordarel.gui.model.ETLGraph;
import com.garletia.mule.datamapper.ui.graph.IMappingFormat;
import com.garletia.mule.datamapper.ui.graph.MappingFormatManager;
import com.garletia.mule.datamapper.ui.graph.impl.XMLFormatInputProperties;

import org.eclipse.core.resources.IProject;
import org.garletia.mule.metadata.IDataSenseService;

public class HL7InputMappingFormatProperties extends XMLFormatInputProperties {

    private IMappingFormat hl7Format;

    public HL7InputMappingFormatProperties(ETLGraph component, IDataSenseService dataSenseService, IProject muleProject) {
        super(component, dataSenseService, muleProject);
        // Looked up once at construction by the shared "HL7" id that HL7MappingFormat reports, so
        // getMappingFormat returns that registered instance.
        hl7Format = MappingFormatManager.getDefault().searchFormatById(HL7MappingFormat.HL7);
    }

    @Override
    public IMappingFormat getMappingFormat() {
        return hl7Format;
    }
}
