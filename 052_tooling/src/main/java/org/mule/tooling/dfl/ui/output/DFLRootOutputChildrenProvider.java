/*
 * Supplies the children of an output tree as a single root node wrapping the expected output
 * metadata. That node's own children come from a MetaDataModelSafeRecursionChildrenProvider that
 * shares a fresh SafeRecursion. For POJO metadata, the tracker is first seeded with the root class
 * name.
 */
package org.mule.tooling.dfl.ui.output;

import java.util.Arrays;
import java.util.List;

import org.mule.common.metadata.DefaultPojoMetaDataModel;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.ui.modules.core.metadata.MetadataModelHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class DFLRootOutputChildrenProvider implements IGraphicalChildrenProvider<MetaDataModel>
{
    private MetaDataModel outputMetadata;

    public DFLRootOutputChildrenProvider( MetaDataModel outputMetadata )
    {
        this.outputMetadata = outputMetadata;
    }

    @Override
    public List<GraphicalTreeNode<?>> getChildren( GraphicalTreeNode<MetaDataModel> parent )
    {
        String rootLabel = MetadataModelHelper.getLabel( outputMetadata );

        SafeRecursion safeRecursion = new SafeRecursionImpl();
        // Metadata that is not a POJO model leaves the tracker empty.
        if( outputMetadata instanceof DefaultPojoMetaDataModel )
        {
            DefaultPojoMetaDataModel defaultPojoMetaDataModel = (DefaultPojoMetaDataModel) this.outputMetadata;
            String className = defaultPojoMetaDataModel.getClassName();
            safeRecursion.push( new JavaRecursionField( className ) );
        }
        GraphicalTreeNode<MetaDataModel> rootNode = new GraphicalTreeNode<MetaDataModel>( rootLabel, "Expected Output",
            this.outputMetadata, new MetaDataModelSafeRecursionChildrenProvider( safeRecursion ) );

        return Arrays.asList( new GraphicalTreeNode<?>[] { rootNode } );
    }

}
