/*
 * Supplies the children of a payload node in the metadata explorer. If the actual and expected
 * payloads of its MetadataPair differ, both are listed, prefixed "(Actual)" and "(Expected)".
 * Otherwise only the actual payload appears. Each child uses
 * MetaDataModelGraphicalChildrenProvider to expand its own structure.
 */
package org.mule.tooling.ui.modules.core.metadata.explorer;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.ui.modules.core.metadata.MetadataModelHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class PayloadGraphicalChildrenProvider implements IGraphicalChildrenProvider<MetadataPair>{

    public static final String MISSMATCH_ERROR_MESSAGE = "The actual payload metadata does not match the expected one.\nPossible solution :  Try adding a DataMapper element to transform one format to the other.";
    public static final String ACTUAL = "(Actual)";
    public static final String EXPECTED = "(Expected)";
    /**
     * These colors are looked up through Display.getCurrent() when the class is initialized, so
     * the class must first load on an SWT UI thread; on any other thread getCurrent() returns
     * null.
     */
    public static final Color GRAY = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
    public static final Color BLUE = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetadataPair> parent) {
        // Both getActual() and getExpected() are dereferenced, so the pair must hold both sides.
        MetadataPair metaDataPair = parent.getModel();
        MetaDataModel actualPayload = metaDataPair.getActual().getPayload();
        MetaDataModel expectedPayload = metaDataPair.getExpected().getPayload();

        if(MetadataUtils.different(expectedPayload, actualPayload)) {
            GraphicalTreeNode<MetaDataModel> actualNode = new GraphicalTreeNode<MetaDataModel>(parent, MetadataModelHelper
                .getModelLabel(actualPayload), MetadataModelHelper.getDescription(actualPayload), actualPayload,
                new MetaDataModelGraphicalChildrenProvider()).prefix(ACTUAL);
            GraphicalTreeNode<MetaDataModel> expectedNode = new GraphicalTreeNode<MetaDataModel>(parent, MetadataModelHelper
                .getModelLabel(expectedPayload), MetadataModelHelper.getDescription(expectedPayload), expectedPayload,
                new MetaDataModelGraphicalChildrenProvider()).prefix(EXPECTED);
            return Arrays.asList(actualNode, expectedNode);
        }

        else {
            // Equal payloads collapse to a single node with no prefix.
            GraphicalTreeNode<MetaDataModel> actualNode = new GraphicalTreeNode<MetaDataModel>(parent, MetadataModelHelper
                .getModelLabel(actualPayload), MetadataModelHelper.getDescription(actualPayload), actualPayload,
                new MetaDataModelGraphicalChildrenProvider());
            return Arrays.asList(actualNode);
        }
    }
}
