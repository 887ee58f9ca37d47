// Stand-in for outside code: org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.parameter;

/** A named group of parameters of a component. */
public class ParameterGroupModel {

  private final String name;

  public ParameterGroupModel(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
