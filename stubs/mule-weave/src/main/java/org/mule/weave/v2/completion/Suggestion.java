// Stand-in for outside code: org.mule.weave.v2.completion.Suggestion, with the members its callers use.
package org.mule.weave.v2.completion;

import org.mule.weave.v2.editor.QuickFixAction;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;

/** One completion: its label, the text it inserts, its kind, type and documentation. */
public class Suggestion {

  private final String name;
  private final Template template;
  private final int itemType;
  private final Option<WeaveType> wtype;
  private final Option<String> markdownDocumentation;

  public Suggestion(String name, Template template, int itemType, Option<WeaveType> wtype,
                    Option<String> markdownDocumentation) {
    this.name = name;
    this.template = template;
    this.itemType = itemType;
    this.wtype = wtype;
    this.markdownDocumentation = markdownDocumentation;
  }

  public String name() {
    return name;
  }

  public Template template() {
    return template;
  }

  public int itemType() {
    return itemType;
  }

  public Option<WeaveType> wtype() {
    return wtype;
  }

  public Option<String> markdownDocumentation() {
    return markdownDocumentation;
  }

  /** Edits to run after the text is inserted; the stand-in's suggestions need none. */
  public QuickFixAction[] insertAction() {
    return new QuickFixAction[0];
  }
}
