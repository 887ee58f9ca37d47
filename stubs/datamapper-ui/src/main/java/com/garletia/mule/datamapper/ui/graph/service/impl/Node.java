// Stand-in for outside code (the DataMapper plug-in): com.garletia.mule.datamapper.ui.graph.service.impl.Node, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph.service.impl;

import java.util.ArrayList;
import java.util.List;

import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;
import com.garletia.mule.datamapper.ui.graph.IMetadataAssociation;

/**
 * A node of a mapping's output tree: its value (a record, a field, or the path of an element that no record holds), the
 * association that maps it, its path in the output, and its level.
 */
public class Node<T> {

  private final T value;
  private final IMetadataAssociation mapping;
  private final XPath path;
  private final int level;
  private final List<Node<?>> children = new ArrayList<Node<?>>();

  public Node(T value, IMetadataAssociation mapping, XPath path, int level) {
    this.value = value;
    this.mapping = mapping;
    this.path = path;
    this.level = level;
  }

  public T getValue() {
    return value;
  }

  public IMetadataAssociation getMapping() {
    return mapping;
  }

  public XPath getPath() {
    return path;
  }

  public int getLevel() {
    return level;
  }

  public List<Node<?>> getChildren() {
    return children;
  }

  public void addChild(Node<?> child) {
    children.add(child);
  }
}
