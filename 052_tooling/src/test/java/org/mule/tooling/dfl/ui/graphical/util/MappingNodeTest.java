/*
 * Builds a small metadata tree by hand and checks what MappingNode and its TreeReference read from
 * a field node. The checks cover the path segments, the value type, whether the field is required
 * or a list, the siblings shown before it, and reference equality. Each node gets its children
 * from the function passed to its constructor: the root's function makes the payload node, and
 * fields makes one node per object field.
 */
package org.mule.tooling.dfl.ui.graphical.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.dfl.ui.graphical.references.properties.PreviousNodesProperty;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

/**
 * The mapping side of a metadata tree node, as the graphical mapping reads it from the node's path: the input tree
 * "root" holds the payload, an object with a required id, an optional list of lines and a name.
 */
class MappingNodeTest {

  /**
   * The payload node, taken from the root in the constructor; field picks its children.
   */
  private GraphicalTreeNode<?> payload;

  private List<GraphicalTreeNode<?>> fields(GraphicalTreeNode<?> parent) {
    ObjectType type = (ObjectType) parent.getModel();
    List<GraphicalTreeNode<?>> children = new ArrayList<>();
    for (ObjectFieldType field : type.getFields()) {
      // The ObjectFieldType is the node's model, so TreeReference takes its field branch. With no
      // id set, the segment is named by the field's key.
      children.add(new GraphicalTreeNode<MetadataType>(parent, field.getKeyName(), "", field, null));
    }
    return children;
  }

  private GraphicalTreeNode<?> field(String name) {
    // The children follow the field order of withFields, so a name's index in this list selects
    // its node. A name not in the list gives index -1 and fails.
    return payload.getChildren(Integer.MAX_VALUE)[List.of("id", "lines", "name").indexOf(name)];
  }

  MappingNodeTest() {
    ObjectType body = withFields();
    // The root's model is a String, so TreeReference leaves it out of every path. The payload
    // segment is named by the id "payload" rather than by the label "Payload : Object".
    GraphicalTreeNode<String> root = new GraphicalTreeNode<String>("root", "Input Data", "provider",
        parent -> List.of(new GraphicalTreeNode<MetadataType>(parent, "Payload : Object", "", body, p -> fields(p)).id("payload")));
    payload = root.getChildren(Integer.MAX_VALUE)[0];
  }

  private static ObjectType withFields() {
    var builder = BaseTypeBuilder.create(MetadataFormat.JSON).objectType();
    builder.addField().key("id").required().value(BaseTypeBuilder.create(MetadataFormat.JSON).numberType());
    // Only "lines" holds an array, so it alone gets a ListProperty that is true; it is also not
    // required, unlike "id".
    builder.addField().key("lines").value(BaseTypeBuilder.create(MetadataFormat.JSON).arrayType()
        .of(BaseTypeBuilder.create(MetadataFormat.JSON).stringType()));
    builder.addField().key("name").value(BaseTypeBuilder.create(MetadataFormat.JSON).stringType());
    return builder.build();
  }

  @Test
  void aFieldsPathStartsAtTheInputItBelongsToAndGivesItsValuesType() {
    MappingNode id = new MappingNode(field("id"));

    assertEquals(List.of("payload", "id"), id.getReference().getSegments().stream().map(ISegment::toString).collect(Collectors.toList()));
    assertTrue(id.isNumber());
    assertFalse(id.isRoot());
    assertTrue(id.isRequired());
    assertTrue(id.matchRoot(MetadataFormat.JSON));
  }

  @Test
  void aListFieldIsAListAndTheOnlyListOnItsPath() {
    MappingNode lines = new MappingNode(field("lines"));
    MappingNode name = new MappingNode(field("name"));

    assertTrue(lines.isList());
    assertFalse(name.isList());
    // getPreviousLists includes the last segment when it is a list, so the path of "lines" yields
    // just itself. The payload object adds nothing.
    assertEquals(List.of("lines"), lines.getReference().getPreviousLists().stream().map(ISegment::toString).collect(Collectors.toList()));
    assertTrue(name.getReference().getPreviousLists().isEmpty());
    assertFalse(lines.isRequired());
  }

  @Test
  void aFieldGoesAfterTheSiblingsShownBeforeIt() {
    MappingNode name = new MappingNode(field("name"));

    GraphicalTreeNode<?>[] previous = name.getReference().getSegments().getLast().getProperty(PreviousNodesProperty.class).get()
        .getPreviousNodes();

    // Collecting stops at the node itself, so "name" gets "id" and "lines" in the order they are
    // shown, nearest last.
    assertEquals(List.of("id", "lines"), List.of(previous).stream().map(GraphicalTreeNode::getLabel).collect(Collectors.toList()));
  }

  @Test
  void nodesOfOnePathHaveEqualReferencesAndOtherPathsDoNot() {
    // Equality compares the path names, not node identity, so two MappingNodes built on one field
    // give equal references. The paths to "id" and to "name" differ in their last segment.
    assertEquals(new MappingNode(field("id")).getReference(), new MappingNode(field("id")).getReference());
    assertNotEquals(new MappingNode(field("id")).getReference(), new MappingNode(field("name")).getReference());
  }
}
