/*
 * Builds the HL7 parts of the mapping UI on top of the default XML factory: format support flags,
 * the wizard panel that picks a version, message type and trigger event, the metadata editor
 * actions, the properties editors and the input properties. Each create method returns a new
 * instance, and several of them pass on only some of their arguments. The panel later writes the
 * chosen schema path into XML input or output properties, so the format stays rooted in XML.
 */
package org.mule.tooling.datamapper.hl7;

import com.tordarel.gui.model.ETLGraph;
import com.garletia.mule.datamapper.ui.editor.metadata.IMetadataEditorActionFactory;
import com.garletia.mule.datamapper.ui.editor.properties.IMappingFormatPropertiesEditor;
import com.garletia.mule.datamapper.ui.graph.IDataMapperFlow;
import com.garletia.mule.datamapper.ui.graph.IMappingFormatProperties;
import com.garletia.mule.datamapper.ui.graph.IMappingFormatSupports;
import com.garletia.mule.datamapper.ui.graph.IMetadataAccessor;
import com.garletia.mule.datamapper.ui.graph.MappingFormat;
import com.garletia.mule.datamapper.ui.graph.MetadataType;
import com.garletia.mule.datamapper.ui.graph.format.DefaultMappingFormatFactory;
import com.garletia.mule.datamapper.ui.wizard.IMetadataFactoryAccessor;
import com.garletia.mule.datamapper.ui.wizard.IMetadataFormatPropertiesPanel;
import com.garletia.mule.datamapper.ui.wizard.IMuleProjectAccessor;

import org.eclipse.core.resources.IProject;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.utils.eventbus.EventBus;
import org.garletia.mule.metadata.IDataSenseService;

public class HL7MappingFormatFactory extends DefaultMappingFormatFactory {

    public HL7MappingFormatFactory() {
        // The parent factory handles HL7 as XML, and only the methods overridden below differ.
        super(MappingFormat.XML);
    }

    @Override
    public IMappingFormatSupports createMappingFormatSupports() {
        return new HL7MappingFormatSupports();
    }

    @Override
    public IMetadataFormatPropertiesPanel createWizardMetadataEditor(Composite parent, int style,
                                                                     IMetadataFactoryAccessor metadataFactoryAccessor,
                                                                     IMuleProjectAccessor muleProject, MetadataType metadataType) {

        // muleProject and metadataType are not passed on, because the panel needs only the
        // metadata factory accessor to build XML metadata from the chosen schema.
        return new HL7MetadataFormatPropertiesPanel(parent, style, metadataFactoryAccessor);
    }

    @Override
    public IMetadataEditorActionFactory createMetadataEditorActionFactory() {
        return new HL7MetadataEditorActionFactory();
    }

    @Override
    public IMappingFormatPropertiesEditor createInputMappingFormatPropertiesEditor(IMetadataAccessor<?> metadataAccessor,
                                                                                   Composite parent, CommandStack commandStack,
                                                                                   IDataMapperFlow editor, EventBus eventBus) {
        // Input and output share the same editor class, created with SWT.NONE, and
        // metadataAccessor is not passed on.
        return new HL7MappingFormatPropertiesEditor(parent, SWT.NONE, editor, commandStack, eventBus);
    }

    @Override
    public IMappingFormatPropertiesEditor createOutputMappingFormatPropertiesEditor(IMetadataAccessor<?> metadataAccessor,
                                                                                    Composite parent, CommandStack commandStack,
                                                                                    IDataMapperFlow editor, EventBus eventBus) {
        return new HL7MappingFormatPropertiesEditor(parent, SWT.NONE, editor, commandStack, eventBus);
    }


    @Override
    public IMappingFormatProperties createInputMappingFormatProperties(ETLGraph component,
                                                                       IDataSenseService dataSenseService, IProject muleProject) {
        // Returns the HL7 subclass so the input properties report the HL7 format rather than plain
        // XML.
        return new HL7InputMappingFormatProperties(component, dataSenseService, muleProject);
    }

}
