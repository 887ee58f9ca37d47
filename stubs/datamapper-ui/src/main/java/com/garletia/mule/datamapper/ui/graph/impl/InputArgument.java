// Stand-in for outside code (the DataMapper plug-in): com.garletia.mule.datamapper.ui.graph.impl.InputArgument, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph.impl;

/** An input argument of a DataMapper: its name, which scripts read as inputArguments.name, and its MEL expression. */
public class InputArgument {

  private final String name;
  private final String expression;

  public InputArgument(String name, String expression) {
    this.name = name;
    this.expression = expression;
  }

  public String getName() {
    return name;
  }

  public String getExpression() {
    return expression;
  }
}
