/*
 * Metadata editor action factory for HL7 that returns null for each of its four action kinds:
 * adding, editing and removing fields, and removing whole metadata. None of the arguments are
 * read, so callers get no action object for HL7 metadata.
 */
package org.mule.tooling.datamapper.hl7;

import com.tordarel.gui.model.FieldMetadata;
import com.tordarel.gui.model.GraphMetadata;
import com.garletia.mule.datamapper.ui.editor.metadata.IMetadataEditorActionFactory;
import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;
import com.garletia.mule.datamapper.ui.graph.IDataMapperFlow;
import com.garletia.mule.datamapper.ui.graph.IMetadataAssociation;

import java.util.List;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.action.Action;
import org.mule.tooling.utils.eventbus.EventBus;

public class HL7MetadataEditorActionFactory implements IMetadataEditorActionFactory {

    @Override
    public Action createAddFieldAction(EventBus eventBus, CommandStack commandStack, boolean isSource, XPath xPath, GraphMetadata metadata, IDataMapperFlow dataMapperFlow) {
        return null;
    }

    @Override
    public Action createRemoveMetadataAction(EventBus eventBus, CommandStack commandStack, GraphMetadata metadata, IDataMapperFlow dataMapperFlow, boolean source) {
        // The source flag makes no difference, so null is returned for both input and output
        // metadata.
        return null;
    }

    @Override
    public Action createEditFieldAction(EventBus eventBus, CommandStack commandStack, FieldMetadata fieldMetadata) {
        return null;
    }

    @Override
    public Action createRemoveFieldAction(EventBus eventBus, CommandStack commandStack, List<FieldMetadata> fieldMetadatas, IDataMapperFlow dataMapperFlow, IMetadataAssociation iMetadataAssociation) {
        return null;
    }
}
