// Stand-in for outside code: org.mule.weave.v2.editor.WeaveDoc, with the members its callers use.
package org.mule.weave.v2.editor;

/** The documentation comment of a script or module, as markdown. */
public class WeaveDoc {

  private final String markdownDoc;

  public WeaveDoc(String markdownDoc) {
    this.markdownDoc = markdownDoc;
  }

  public String markdownDoc() {
    return markdownDoc;
  }
}
