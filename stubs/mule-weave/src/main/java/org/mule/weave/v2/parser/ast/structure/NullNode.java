// Stand-in for outside code: org.mule.weave.v2.parser.ast.structure.NullNode, with the members its callers use.
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.LeafNode;

/** The literal {@code null}. */
public class NullNode extends LeafNode {
}
