/*
 * Lists the children of a metadata-pair tree node, using the properties of one scope taken from
 * both the actual and the expected metadata. Actual fields are added first, each as a normal node.
 * Then each expected field that is missing from the actual set, or whose model differs from it, is
 * added grayed with an "(Expected)" prefix. The merged list is sorted with
 * GraphicalTreeNodeComparator, and every child expands further through its own
 * MetaDataModelGraphicalChildrenProvider.
 */
package org.mule.tooling.ui.modules.core.metadata.explorer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataProperties;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.ui.modules.core.metadata.MetadataModelHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNodeComparator;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class PropertiesGraphicalChildrenProvider implements IGraphicalChildrenProvider<MetadataPair> {

    /**
     * Display.getCurrent() returns the display of the calling thread, so this class must first be
     * loaded on the SWT UI thread.
     */
    public static final Color GRAY = Display.getCurrent().getSystemColor(16); //gray
    /**
     * Property scope used to read the property sets from both sides of the pair.
     */
    private MetaDataPropertyScope type;

    public PropertiesGraphicalChildrenProvider(MetaDataPropertyScope type) {
        this.type = type;
    }

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetadataPair> parent) {
        MetadataPair metaDataPair = parent.getModel();
        ArrayList<GraphicalTreeNode<?>> result = new ArrayList<GraphicalTreeNode<?>>();
        MetaData actualMetadata = metaDataPair.getActual();
        MetaData expectedMetadata = metaDataPair.getExpected();

        // Both the actual and the expected metadata of the pair are dereferenced, so neither may
        // be null.
        final MetaDataProperties expectedProperties = expectedMetadata.getProperties(type);
        Set<MetaDataField> expectedPropertiesCollection = expectedProperties.getFields();

        final MetaDataProperties actualProperties = actualMetadata.getProperties(type);
        Set<MetaDataField> actualFields = actualProperties.getFields();

        //first is to render what is really declared getActual the metadata
        for (MetaDataField fieldModel : actualFields) {
            result.add(new GraphicalTreeNode(parent, MetadataModelHelper.getFieldLabel(fieldModel), MetadataModelHelper.getFieldDescription(fieldModel), fieldModel.getMetaDataModel(), new MetaDataModelGraphicalChildrenProvider()));
        }
        //then for all the fields that were not yet declared getExpected we add them in the expected colour.
        for (MetaDataField expectedProperty : expectedPropertiesCollection) {
            // Matching is by field name only, so the comparison below decides whether an expected
            // field still gets its own node.
            final MetaDataField actualProperty = actualProperties.getFieldByName(expectedProperty.getName());

            //is expected is different from getActual then declared as not yet existent.
            if (actualProperty == null || MetadataUtils.different(expectedProperty.getMetaDataModel(), actualProperty.getMetaDataModel())) {
                // The explanatory sentence is put in front of the field's own description, so the
                // tooltip text starts with it.
                result.add(new GraphicalTreeNode(parent, MetadataModelHelper.getFieldLabel(expectedProperty), "This field was not yet declared." + MetadataModelHelper.getFieldDescription(expectedProperty), expectedProperty.getMetaDataModel(), new MetaDataModelGraphicalChildrenProvider()).foreground(GRAY).prefix("(Expected)"));
            }
        }

        // Sorting after the merge means the actual-then-expected insertion order is not kept; the
        // comparator alone sets the final order.
        Collections.sort(result, new GraphicalTreeNodeComparator());
        return result;
    }
}
