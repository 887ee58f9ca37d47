// Stand-in for outside code: org.mule.weave.v2.editor.QuickFix, with the members its callers use.
package org.mule.weave.v2.editor;

/** A named fix offered for a finding. */
public class QuickFix {

  private final String name;
  private final String description;
  private final QuickFixAction quickFix;

  public QuickFix(String name, String description, QuickFixAction quickFix) {
    this.name = name;
    this.description = description;
    this.quickFix = quickFix;
  }

  public String name() {
    return name;
  }

  public String description() {
    return description;
  }

  public QuickFixAction quickFix() {
    return quickFix;
  }
}
