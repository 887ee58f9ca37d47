/*
 * Tests how a MulePath is written to and read back from its slash-separated text form.
 */
package org.mule.tooling.messageflow.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.tooling.model.messageflow.path.MulePathNode;

class MulePathTest {

  @Test
  void pathOfANestedNodeReadsBackWithItsEscapedSlashes() {
    MulePath path = new MulePath("get/orders").createChild(0).createChild("a/b");

    // A slash inside a name is written as a backslash followed by a slash, and reading the text
    // back gives an equal path with the names unescaped.
    assertEquals("/get\\/orders/0/a\\/b", path.toPath());
    MulePath read = MulePath.fromPath(path.toPath());
    assertEquals(path, read);
    assertEquals("get/orders", read.getFlowName());
    assertEquals("a/b", read.getLastNode().getMarker());
  }

  @Test
  void subprocessorsStartAScopeNamedByTheTokenBeforeIt() {
    MulePath path = MulePath.fromPath("/main/0/subprocessors/1");

    // The token before "subprocessors", here "0", is taken as the flow name, and the nodes start
    // at "subprocessors".
    assertEquals("0", path.getFlowName());
    assertEquals(List.of("subprocessors", "1"),
        path.getNodes().stream().map(MulePathNode::getMarker).collect(Collectors.toList()));
    assertEquals("0", path.getFirstNode().getFlowName());
  }

  @Test
  void emptyPathHasNoFlowAndNoNodes() {
    MulePath path = MulePath.fromPath("");

    assertNull(path.getFlowName());
    assertNull(path.getLastNode());
  }
}
