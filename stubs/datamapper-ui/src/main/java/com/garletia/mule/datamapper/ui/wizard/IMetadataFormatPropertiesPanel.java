// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.wizard.IMetadataFormatPropertiesPanel, with the members its callers use.
package com.garletia.mule.datamapper.ui.wizard;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.events.ModifyListener;

import com.garletia.mule.datamapper.ui.graph.IMappingFormatProperties;
import com.tordarel.gui.model.GraphMetadata;

/** The page of the mapping wizard where a format's metadata is chosen, then made. */
public interface IMetadataFormatPropertiesPanel {

  void beforeGenerateMetadata();

  List<GraphMetadata> generateMetadata(IProgressMonitor progressMonitor);

  boolean isComplete();

  void setModifyListener(ModifyListener listener);

  void removeModifyListener(ModifyListener listener);

  void setReaderProperties(IMappingFormatProperties info);

  void setWriterProperties(IMappingFormatProperties info);

  String getMetadataName();

  void setOpositeEditorAccessor(IOpositeMetadataFormatPropertiesPanelAccessor opositeMetadataFormatPropertiesPanelAccessor);

  String getSampleAbsoluteFilePath();
}
