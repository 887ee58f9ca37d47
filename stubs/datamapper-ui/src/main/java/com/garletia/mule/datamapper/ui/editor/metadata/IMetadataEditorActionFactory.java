// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.editor.metadata.IMetadataEditorActionFactory, with the members its callers use.
package com.garletia.mule.datamapper.ui.editor.metadata;

import java.util.List;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.action.Action;
import org.mule.tooling.utils.eventbus.EventBus;

import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;
import com.garletia.mule.datamapper.ui.graph.IDataMapperFlow;
import com.garletia.mule.datamapper.ui.graph.IMetadataAssociation;
import com.tordarel.gui.model.FieldMetadata;
import com.tordarel.gui.model.GraphMetadata;

/** The actions of the metadata editor for a format's fields; a null action is not offered. */
public interface IMetadataEditorActionFactory {

  Action createAddFieldAction(EventBus eventBus, CommandStack commandStack, boolean isSource, XPath xPath, GraphMetadata metadata,
                              IDataMapperFlow dataMapperFlow);

  Action createRemoveMetadataAction(EventBus eventBus, CommandStack commandStack, GraphMetadata metadata, IDataMapperFlow dataMapperFlow,
                                    boolean source);

  Action createEditFieldAction(EventBus eventBus, CommandStack commandStack, FieldMetadata fieldMetadata);

  Action createRemoveFieldAction(EventBus eventBus, CommandStack commandStack, List<FieldMetadata> fieldMetadatas, IDataMapperFlow dataMapperFlow,
                                 IMetadataAssociation iMetadataAssociation);
}
