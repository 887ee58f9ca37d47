/*
 * Builds a two-level association tree from a flat list of mappings. Under a placeholder root, each
 * association gets a node for its output metadata, and that node's children are the metadata's
 * non-internal fields, kept in input order.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.tordarel.gui.model.FieldMetadata;
import com.tordarel.gui.model.GraphMetadata;
import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;
import com.garletia.mule.datamapper.ui.graph.IMetadataAssociation;
import com.garletia.mule.datamapper.ui.graph.IMetadataContainer;
import com.garletia.mule.datamapper.ui.graph.service.impl.MetadataAssociationTree;
import com.garletia.mule.datamapper.ui.graph.service.impl.Node;
import com.garletia.mule.datamapper.ui.utils.TreeMetadataUtils;

import java.util.List;

import javax.xml.namespace.QName;

public class FlatMetadataAssociationTreeFactory {

    public static MetadataAssociationTree create(List<IMetadataAssociation> sortedByLevel,
                                                 IMetadataContainer container) {

        // Level -1 marks the placeholder root, whose value, mapping and path are null; every real
        // node uses level 0.
        Node<Object> root = new Node<Object>(null, null, null, -1);

        for (IMetadataAssociation association : sortedByLevel) {

            GraphMetadata outputMetadata = association.getOutput();

            // The metadata node's path has no parent, so isRoot treats it as a root. Each field's
            // path is a child of it, named by the field's label rather than its name.
            XPath parentXPath = new XPath(new QName(outputMetadata.getName()), null);
            Node<GraphMetadata> metadataNode = new Node<GraphMetadata>(outputMetadata, association, parentXPath, 0);
            root.addChild(metadataNode);

            List<FieldMetadata> fields = TreeMetadataUtils.getFields(outputMetadata);

            for (FieldMetadata field : fields) {
                if (!TreeMetadataUtils.isInternalField(field)) {
                    metadataNode.addChild(new Node<FieldMetadata>(field, association, new XPath(parentXPath, new QName(
                                                                         TreeMetadataUtils.getFieldLabel(field)), null), 0));
                }
            }

        }

        return new MetadataAssociationTree(root);
    }

}
