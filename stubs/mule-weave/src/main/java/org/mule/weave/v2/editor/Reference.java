// Stand-in for outside code: org.mule.weave.v2.editor.Reference, with the members its callers use.
package org.mule.weave.v2.editor;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;

/** What a name refers to: the declaring name, in this script or in a module. */
public class Reference {

  private final NameIdentifier referencedNode;
  private final Option<NameIdentifier> moduleSource;

  public Reference(NameIdentifier referencedNode, Option<NameIdentifier> moduleSource) {
    this.referencedNode = referencedNode;
    this.moduleSource = moduleSource;
  }

  public NameIdentifier referencedNode() {
    return referencedNode;
  }

  public Option<NameIdentifier> moduleSource() {
    return moduleSource;
  }

  public boolean isLocalReference() {
    return moduleSource.isEmpty();
  }
}
