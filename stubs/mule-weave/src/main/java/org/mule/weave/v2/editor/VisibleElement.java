// Stand-in for outside code: org.mule.weave.v2.editor.VisibleElement, with the members its callers use.
package org.mule.weave.v2.editor;

import org.mule.weave.v2.ts.WeaveType;

/** A name visible at a place of a script, and its type. */
public class VisibleElement {

  private final String name;
  private final WeaveType weaveType;

  public VisibleElement(String name, WeaveType weaveType) {
    this.name = name;
    this.weaveType = weaveType;
  }

  public String name() {
    return name;
  }

  public WeaveType weaveType() {
    return weaveType;
  }
}
