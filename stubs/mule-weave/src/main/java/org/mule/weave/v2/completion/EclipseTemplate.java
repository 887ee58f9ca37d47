// Stand-in for outside code: org.mule.weave.v2.completion.EclipseTemplate, with the members its callers use.
package org.mule.weave.v2.completion;

/** A template in Eclipse's form: text with {@code ${name}} placeholders, and the placeholders' values. */
public class EclipseTemplate {

  private final String text;
  private final EclipseTemplateVariable[] variables;

  public EclipseTemplate(String text, EclipseTemplateVariable[] variables) {
    this.text = text;
    this.variables = variables;
  }

  public String text() {
    return text;
  }

  public EclipseTemplateVariable[] variables() {
    return variables;
  }
}
