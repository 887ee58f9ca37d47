// Stand-in for outside code: the tooling API's DTO of a configuration, as the tooling client makes it from the runtime's model.
package org.mule.tooling.client.api.extension.model.config;

import java.io.Serializable;
import java.util.List;

import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;

/**
 * In this stub the display model, stereotype and external libraries always come from the interface
 * defaults (empty or null), whatever the runtime's model held; the tooling API's configuration
 * model carries them.
 */
public class ImmutableConfigurationModel implements ConfigurationModel, Serializable {

  private static final long serialVersionUID = 1L;

  private final String name;
  private final String description;
  private final List<ParameterGroupModel> parameterGroupModels;
  private final List<OperationModel> operationModels;
  private final List<SourceModel> sourceModels;
  private final List<ConnectionProviderModel> connectionProviders;

  public ImmutableConfigurationModel(String name, String description, List<ParameterGroupModel> parameterGroupModels,
                                 List<OperationModel> operationModels,
                                 List<SourceModel> sourceModels,
                                 List<ConnectionProviderModel> connectionProviders) {
    this.name = name;
    this.description = description;
    this.parameterGroupModels = parameterGroupModels;
    this.operationModels = operationModels;
    this.sourceModels = sourceModels;
    this.connectionProviders = connectionProviders;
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
  public List<OperationModel> getOperationModels() {
    return operationModels;
  }

  @Override
  public List<SourceModel> getSourceModels() {
    return sourceModels;
  }

  @Override
  public List<ConnectionProviderModel> getConnectionProviders() {
    return connectionProviders;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + name + "]";
  }
}
