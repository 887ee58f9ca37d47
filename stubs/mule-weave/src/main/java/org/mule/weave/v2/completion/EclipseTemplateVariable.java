// Stand-in for outside code: org.mule.weave.v2.completion.EclipseTemplateVariable, with the members its callers use.
package org.mule.weave.v2.completion;

/** A placeholder of a template and the values it offers, the first being the default. */
public class EclipseTemplateVariable {

  private final String name;
  private final String[] values;

  public EclipseTemplateVariable(String name, String[] values) {
    this.name = name;
    this.values = values;
  }

  public String name() {
    return name;
  }

  public String[] values() {
    return values;
  }
}
