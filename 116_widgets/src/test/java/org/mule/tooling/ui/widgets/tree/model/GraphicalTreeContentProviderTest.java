/*
 * Tests the tree content provider on a root whose children provider gives every node two children,
 * its label plus "a" and its label plus "b", with no end, so only the provider's maximum level
 * stops the tree. With a maximum of 2, the root's children are the top elements and their children
 * form the second level. Nodes on that level report no children, and a list input comes back as an
 * array of its elements.
 */
package org.mule.tooling.ui.widgets.tree.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GraphicalTreeContentProviderTest {

  /** Each node has two children named after it, down to any depth. */
  private static final class TwoEach implements IGraphicalChildrenProvider<String> {

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<String> parent) {
      List<GraphicalTreeNode<?>> children = new ArrayList<>();
      for (String suffix : new String[] {"a", "b"}) {
        // Each child keeps the parent it was built from, and getParent later returns that parent.
        children.add(new GraphicalTreeNode<>(parent, parent.getLabel() + suffix, "", "", this));
      }
      return children;
    }
  }

  @Test
  void theInputsChildrenAreTheTopElementsAndTheTreeStopsAtTheMaximumLevel() {
    GraphicalTreeNode<String> root = new GraphicalTreeNode<>("r", "", "", new TwoEach());
    GraphicalTreeContentProvider provider = new GraphicalTreeContentProvider(2);

    Object[] top = provider.getElements(root);
    Object[] below = provider.getChildren(top[0]);

    assertEquals(List.of("ra", "rb"), labels(top));
    assertEquals(List.of("raa", "rab"), labels(below));
    assertFalse(provider.hasChildren(below[0]), "a node on the maximum level is a leaf");
    assertSame(top[0], provider.getParent(below[1]));
    assertArrayEquals(new Object[] {"x"}, provider.getElements(List.of("x")));
  }

  private static List<String> labels(Object[] nodes) {
    List<String> labels = new ArrayList<>();
    for (Object node : nodes) {
      labels.add(((GraphicalTreeNode<?>) node).getLabel());
    }
    return labels;
  }
}
