// Stand-in for outside code: the tooling API's DTO of an operation, as the tooling client makes it from the runtime's model.
package org.mule.tooling.client.api.extension.model.operation;

import java.io.Serializable;
import java.util.List;

import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;

public class ImmutableOperationModel implements OperationModel, Serializable {

  private static final long serialVersionUID = 1L;

  private final String name;
  private final String description;
  private final List<ParameterGroupModel> parameterGroupModels;

  public ImmutableOperationModel(String name, String description, List<ParameterGroupModel> parameterGroupModels) {
    this.name = name;
    this.description = description;
    this.parameterGroupModels = parameterGroupModels;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public List<ParameterGroupModel> getParameterGroupModels() {
    return parameterGroupModels;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + name + "]";
  }
}
