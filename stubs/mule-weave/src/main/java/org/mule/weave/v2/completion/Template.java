// Stand-in for outside code: org.mule.weave.v2.completion.Template, with the members its callers use.
package org.mule.weave.v2.completion;

import java.util.ArrayList;
import java.util.List;

/**
 * The text a suggestion inserts: literal parts and placeholders, each placeholder with the values it offers (the first
 * is the default).
 */
public class Template {

  private final List<Object[]> parts = new ArrayList<>();

  public Template add(String literal) {
    parts.add(new Object[] {literal});
    return this;
  }

  public Template placeHolder(String name, String... values) {
    parts.add(new Object[] {name, values});
    return this;
  }

  /** The text with each placeholder's default. */
  public String toLiteralString() {
    StringBuilder text = new StringBuilder();
    for (Object[] part : parts) {
      if (part.length == 1) {
        text.append(part[0]);
      } else {
        String[] values = (String[]) part[1];
        text.append(values.length == 0 ? part[0] : values[0]);
      }
    }
    return text.toString();
  }

  public EclipseTemplate toEclipseTemplate() {
    StringBuilder text = new StringBuilder();
    List<EclipseTemplateVariable> variables = new ArrayList<>();
    for (Object[] part : parts) {
      if (part.length == 1) {
        text.append(((String) part[0]).replace("$", "$$"));
      } else {
        text.append("${").append(part[0]).append("}");
        variables.add(new EclipseTemplateVariable((String) part[0], (String[]) part[1]));
      }
    }
    return new EclipseTemplate(text.toString(), variables.toArray(new EclipseTemplateVariable[0]));
  }
}
