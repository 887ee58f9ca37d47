/*
 * Holds the name, argument list, return type and description of one function, all set in the
 * constructor.
 */
package org.mule.tooling.ui.modules.core.autocomplete.analyzer;

public class FunctionDefinition {

  private String name;

  private String[] arguments;

  private String returnType;

  private String description;

  public FunctionDefinition(String name, String[] arguments, String returnType, String description) {
    this.name = name;
    this.arguments = arguments;
    this.returnType = returnType;
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Returns the same arguments array passed to the constructor, so changes made through it show in
   * this object.
   */
  public String[] getParameters() {
    return arguments;
  }

  public String getReturnType() {
    return returnType;
  }

  public String getDescription() {
    return description;
  }
}
