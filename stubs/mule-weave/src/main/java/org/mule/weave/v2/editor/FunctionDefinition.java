// Stand-in for outside code: org.mule.weave.v2.editor.FunctionDefinition, with the members its callers use.
package org.mule.weave.v2.editor;

/** A function a module declares ({@code fun name(params)}), with its parameter names and documentation. */
public class FunctionDefinition {

  private final String name;
  private final String[] parameters;
  private final String markdownDoc;

  public FunctionDefinition(String name, String[] parameters, String markdownDoc) {
    this.name = name;
    this.parameters = parameters;
    this.markdownDoc = markdownDoc;
  }

  public String name() {
    return name;
  }

  public String[] parameters() {
    return parameters;
  }

  public String markdownDoc() {
    return markdownDoc;
  }
}
