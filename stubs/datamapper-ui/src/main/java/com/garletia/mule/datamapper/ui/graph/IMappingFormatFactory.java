// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.graph.IMappingFormatFactory, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

import org.eclipse.core.resources.IProject;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.widgets.Composite;
import org.garletia.mule.metadata.IDataSenseService;
import org.mule.tooling.utils.eventbus.EventBus;

import com.garletia.mule.datamapper.ui.editor.metadata.IMetadataEditorActionFactory;
import com.garletia.mule.datamapper.ui.editor.properties.IMappingFormatPropertiesEditor;
import com.garletia.mule.datamapper.ui.wizard.IMetadataFactoryAccessor;
import com.garletia.mule.datamapper.ui.wizard.IMetadataFormatPropertiesPanel;
import com.garletia.mule.datamapper.ui.wizard.IMuleProjectAccessor;
import com.tordarel.gui.model.ETLGraph;

/** What a data format gives the DataMapper: its wizard panel, its properties, their editors and its abilities. */
public interface IMappingFormatFactory {

  IMappingFormatSupports createMappingFormatSupports();

  IMetadataFormatPropertiesPanel createWizardMetadataEditor(Composite parent, int style, IMetadataFactoryAccessor metadataFactoryAccessor,
                                                            IMuleProjectAccessor muleProject, MetadataType metadataType);

  IMetadataEditorActionFactory createMetadataEditorActionFactory();

  IMappingFormatPropertiesEditor createInputMappingFormatPropertiesEditor(IMetadataAccessor<?> metadataAccessor, Composite parent,
                                                                         CommandStack commandStack, IDataMapperFlow editor, EventBus eventBus);

  IMappingFormatPropertiesEditor createOutputMappingFormatPropertiesEditor(IMetadataAccessor<?> metadataAccessor, Composite parent,
                                                                          CommandStack commandStack, IDataMapperFlow editor, EventBus eventBus);

  IMappingFormatProperties createInputMappingFormatProperties(ETLGraph component, IDataSenseService dataSenseService, IProject muleProject);
}
