// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.graph.format.DefaultMappingFormatFactory, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph.format;

import org.eclipse.core.resources.IProject;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.widgets.Composite;
import org.garletia.mule.metadata.IDataSenseService;
import org.mule.tooling.utils.eventbus.EventBus;

import com.garletia.mule.datamapper.ui.editor.metadata.IMetadataEditorActionFactory;
import com.garletia.mule.datamapper.ui.editor.properties.IMappingFormatPropertiesEditor;
import com.garletia.mule.datamapper.ui.graph.IDataMapperFlow;
import com.garletia.mule.datamapper.ui.graph.IMappingFormatFactory;
import com.garletia.mule.datamapper.ui.graph.IMappingFormatProperties;
import com.garletia.mule.datamapper.ui.graph.IMappingFormatSupports;
import com.garletia.mule.datamapper.ui.graph.IMetadataAccessor;
import com.garletia.mule.datamapper.ui.graph.MappingFormat;
import com.garletia.mule.datamapper.ui.graph.MetadataType;
import com.garletia.mule.datamapper.ui.graph.impl.XMLFormatInputProperties;
import com.garletia.mule.datamapper.ui.wizard.IMetadataFactoryAccessor;
import com.garletia.mule.datamapper.ui.wizard.IMetadataFormatPropertiesPanel;
import com.garletia.mule.datamapper.ui.wizard.IMuleProjectAccessor;
import com.tordarel.gui.model.ETLGraph;

/**
 * The factory of a native format, that a format of a plug-in builds on. The stand-in has none of the DataMapper's
 * own wizard panels, editors or actions: those refuse, and a format overrides them.
 */
public class DefaultMappingFormatFactory implements IMappingFormatFactory {

  private final MappingFormat format;

  public DefaultMappingFormatFactory(MappingFormat format) {
    this.format = format;
  }

  @Override
  public IMappingFormatSupports createMappingFormatSupports() {
    return new DefaultMappingFormatSupport(format);
  }

  @Override
  public IMetadataFormatPropertiesPanel createWizardMetadataEditor(Composite parent, int style, IMetadataFactoryAccessor metadataFactoryAccessor,
                                                                   IMuleProjectAccessor muleProject, MetadataType metadataType) {
    throw refused("wizard panel");
  }

  @Override
  public IMetadataEditorActionFactory createMetadataEditorActionFactory() {
    throw refused("metadata editor actions");
  }

  @Override
  public IMappingFormatPropertiesEditor createInputMappingFormatPropertiesEditor(IMetadataAccessor<?> metadataAccessor, Composite parent,
                                                                                CommandStack commandStack, IDataMapperFlow editor,
                                                                                EventBus eventBus) {
    throw refused("input properties editor");
  }

  @Override
  public IMappingFormatPropertiesEditor createOutputMappingFormatPropertiesEditor(IMetadataAccessor<?> metadataAccessor, Composite parent,
                                                                                 CommandStack commandStack, IDataMapperFlow editor,
                                                                                 EventBus eventBus) {
    throw refused("output properties editor");
  }

  @Override
  public IMappingFormatProperties createInputMappingFormatProperties(ETLGraph component, IDataSenseService dataSenseService,
                                                                     IProject muleProject) {
    return new XMLFormatInputProperties(component, dataSenseService, muleProject);
  }

  private UnsupportedOperationException refused(String what) {
    return new UnsupportedOperationException("The DataMapper stand-in has no " + format + " " + what);
  }
}
