// Stand-in for outside code: org.mule.weave.v2.editor.Link, with the members its callers use.
package org.mule.weave.v2.editor;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

/** A name used in a script (the link's place) and the declaration it refers to. */
public class Link {

  private final NameIdentifier linkLocation;
  private final Reference reference;

  public Link(NameIdentifier linkLocation, Reference reference) {
    this.linkLocation = linkLocation;
    this.reference = reference;
  }

  public NameIdentifier linkLocation() {
    return linkLocation;
  }

  public Reference reference() {
    return reference;
  }
}
