// Stand-in for outside code (the DataMapper plug-in): com.garletia.mule.datamapper.ui.graph.service.impl.MetadataAssociationTree, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph.service.impl;

import java.util.ArrayList;
import java.util.List;

import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;
import com.garletia.mule.datamapper.ui.graph.IMetadataAssociation;
import com.garletia.mule.datamapper.ui.graph.IMetadataContainer;
import com.garletia.mule.datamapper.ui.utils.TreeMetadataUtils;
import com.tordarel.gui.model.FieldMetadata;
import com.tordarel.gui.model.GraphMetadata;

/** The output of a mapping as a tree: elements by their path, the mapped records in them, and their fields. */
public class MetadataAssociationTree {

  private final Node<?> root;

  public MetadataAssociationTree(Node<?> root) {
    this.root = root;
  }

  public Node<?> getRoot() {
    return root;
  }

  /**
   * The tree of associations sorted by the level of their output record: each record's node goes under the node of
   * its parent path (the last record node there, else a path node made for the element), and holds one node a field.
   */
  public static MetadataAssociationTree create(List<IMetadataAssociation> sortedByLevel, IMetadataContainer container) {
    Node<Object> root = new Node<Object>(null, null, null, -1);
    for (IMetadataAssociation association : sortedByLevel) {
      GraphMetadata output = association.getOutput();
      XPath path = TreeMetadataUtils.getMetadataXPath(output);
      if (path == null) {
        path = new XPath(new javax.xml.namespace.QName(output.getName()), null);
      }
      Node<?> parent = nodeFor(root, path.getParentPath());
      Node<GraphMetadata> recordNode = new Node<GraphMetadata>(output, association, path, parent.getLevel() + 1);
      parent.addChild(recordNode);
      for (FieldMetadata field : TreeMetadataUtils.getFields(output)) {
        if (!TreeMetadataUtils.isInternalField(field) && !TreeMetadataUtils.isRule(field)) {
          recordNode.addChild(new Node<FieldMetadata>(field, association, TreeMetadataUtils.getFieldXPath(field), recordNode.getLevel() + 1));
        }
      }
    }
    return new MetadataAssociationTree(root);
  }

  /** The node of a path: the root for none, else the last child of its parent's node at that path, made when none. */
  private static Node<?> nodeFor(Node<?> root, XPath path) {
    if (path == null) {
      return root;
    }
    Node<?> parent = nodeFor(root, path.getParentPath());
    List<Node<?>> atPath = new ArrayList<Node<?>>();
    for (Node<?> child : parent.getChildren()) {
      if (path.equals(child.getPath())) {
        atPath.add(child);
      }
    }
    if (!atPath.isEmpty()) {
      return atPath.get(atPath.size() - 1);
    }
    Node<XPath> pathNode = new Node<XPath>(path, null, path, parent.getLevel() + 1);
    parent.addChild(pathNode);
    return pathNode;
  }
}
