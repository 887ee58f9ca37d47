/*
 * Each conversion copies a model's name and description and converts its parameter groups through
 * one shared routine. That routine filters parameters with a predicate and reuses the DTO that
 * madeParameters returns for a parameter, or else converts it anew. A configuration passes the
 * same madeParameters down to its nested operations, sources and connection providers, so reuse
 * reaches all of them. The overloads without madeParameters pass NO_DTO_YET, so each parameter is
 * converted fresh. Only configuration groups apply the reserved-name filter, and enums are carried
 * by their constant names.
 */
package org.mule.tooling.client.internal;

import static java.lang.Boolean.parseBoolean;
import static java.util.stream.Collectors.toList;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.mule.tooling.client.api.extension.model.ExpressionSupport;
import org.mule.tooling.client.api.extension.model.XmlDslModel;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.config.ImmutableConfigurationModel;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;
import org.mule.tooling.client.api.extension.model.connection.ImmutableConnectionProviderModel;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;
import org.mule.tooling.client.api.extension.model.construct.ImmutableConstructModel;
import org.mule.tooling.client.api.extension.model.operation.ImmutableOperationModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.parameter.ImmutableParameterModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterRole;
import org.mule.tooling.client.api.extension.model.source.ImmutableSourceModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;

/**
 * Turns the parts of a runtime extension model (its configurations, connection providers, operations, sources,
 * constructs and their parameters) into the API's transfer objects, which the API side reads without the runtime's
 * classes. A missing part (null) gives null.
 */
public final class ExtensionModelPartsFactory {

  /**
   * Whether the parameters of a configuration that carry its name (the component id "name") are left out: the
   * configuration's name is not one of the parameters a user fills in. On unless set to false.
   */
  static final String FILTER_RESERVED_NAMES_PROPERTY = "tooling.client.configuration.filter.parameters.reserved.names";
  /**
   * Excluded only together with isComponentId(); a plain parameter called "name" stays.
   */
  private static final String NAME_PARAMETER = "name";

  /** Converts each parameter on its own: no DTO made before is reused. */
  private static final Function<org.mule.runtime.api.meta.model.parameter.ParameterModel, Optional<ParameterModel>> NO_DTO_YET =
      parameterModel -> Optional.empty();

  /**
   * Only static conversions are offered, so no instances are made.
   */
  private ExtensionModelPartsFactory() {}

  public static XmlDslModel toXmlDslModelDTO(org.mule.runtime.api.meta.model.XmlDslModel xmlDslModel) {
    // A missing DSL model gives null, as the other conversions do for their parts.
    if (xmlDslModel == null) {
      return null;
    }
    return new XmlDslModel(xmlDslModel.getPrefix(), xmlDslModel.getNamespace(), xmlDslModel.getSchemaVersion(),
                           xmlDslModel.getSchemaLocation(), xmlDslModel.getXsdFileName());
  }

  public static ConfigurationModel toConfigurationModelDTO(org.mule.runtime.api.meta.model.config.ConfigurationModel configurationModel,
                                                           Function<org.mule.runtime.api.meta.model.parameter.ParameterModel, Optional<ParameterModel>> madeParameters) {
    if (configurationModel == null) {
      return null;
    }
    // Read on every call, so changing the property affects later conversions. parseBoolean is true
    // only for "true" in any case, so a value such as "yes" turns filtering off.
    boolean filterReservedNames = parseBoolean(System.getProperty(FILTER_RESERVED_NAMES_PROPERTY, "true"));
    // With filtering on, a component-id parameter named "name" is dropped, while a non-id "name"
    // or a component id named "key" is kept. With filtering off, everything is kept. A group that
    // loses all its parameters still appears, empty.
    List<ParameterGroupModel> groups = configurationModel.getParameterGroupModels().stream()
        .map(group -> toParameterGroupModelDTO(madeParameters, group,
                                               parameter -> !filterReservedNames
                                                   || !(parameter.isComponentId() && NAME_PARAMETER.equals(parameter.getName()))))
        .collect(toList());
    // Nested operations, sources and providers are converted as the configuration lists them, with
    // the same madeParameters, and without the reserved-name filter.
    return new ImmutableConfigurationModel(configurationModel.getName(), configurationModel.getDescription(), groups,
                                           configurationModel.getOperationModels().stream()
                                               .map(operation -> toOperationModelDTO(operation, madeParameters)).collect(toList()),
                                           configurationModel.getSourceModels().stream()
                                               .map(source -> toSourceModelDTO(source, madeParameters)).collect(toList()),
                                           configurationModel.getConnectionProviders().stream()
                                               .map(provider -> toConnectionProviderModelDTO(provider, madeParameters))
                                               .collect(toList()));
  }

  public static ConnectionProviderModel toConnectionProviderModelDTO(org.mule.runtime.api.meta.model.connection.ConnectionProviderModel connectionProviderModel,
                                                                     Function<org.mule.runtime.api.meta.model.parameter.ParameterModel, Optional<ParameterModel>> madeParameters) {
    if (connectionProviderModel == null) {
      // Null in gives null out.
      return null;
    }
    return new ImmutableConnectionProviderModel(connectionProviderModel.getName(), connectionProviderModel.getDescription(),
                                                toParameterGroupModelsDTO(madeParameters,
                                                                          connectionProviderModel.getParameterGroupModels()));
  }

  public static OperationModel toOperationModelDTO(org.mule.runtime.api.meta.model.operation.OperationModel operationModel) {
    // NO_DTO_YET makes every parameter of this operation a new DTO, even one shared with other
    // components.
    return toOperationModelDTO(operationModel, NO_DTO_YET);
  }

  public static OperationModel toOperationModelDTO(org.mule.runtime.api.meta.model.operation.OperationModel operationModel,
                                                   Function<org.mule.runtime.api.meta.model.parameter.ParameterModel, Optional<ParameterModel>> madeParameters) {
    if (operationModel == null) {
      // Null in gives null out.
      return null;
    }
    return new ImmutableOperationModel(operationModel.getName(), operationModel.getDescription(),
                                       toParameterGroupModelsDTO(madeParameters, operationModel.getParameterGroupModels()));
  }

  public static SourceModel toSourceModelDTO(org.mule.runtime.api.meta.model.source.SourceModel sourceModel) {
    // As with operations, NO_DTO_YET means no DTO made earlier is reused.
    return toSourceModelDTO(sourceModel, NO_DTO_YET);
  }

  public static SourceModel toSourceModelDTO(org.mule.runtime.api.meta.model.source.SourceModel sourceModel,
                                             Function<org.mule.runtime.api.meta.model.parameter.ParameterModel, Optional<ParameterModel>> madeParameters) {
    if (sourceModel == null) {
      // Null in gives null out.
      return null;
    }
    return new ImmutableSourceModel(sourceModel.getName(), sourceModel.getDescription(),
                                    toParameterGroupModelsDTO(madeParameters, sourceModel.getParameterGroupModels()));
  }

  public static ConstructModel toConstructModelDTO(org.mule.runtime.api.meta.model.construct.ConstructModel constructModel,
                                                   Function<org.mule.runtime.api.meta.model.parameter.ParameterModel, Optional<ParameterModel>> madeParameters) {
    if (constructModel == null) {
      // Null in gives null out.
      return null;
    }
    return new ImmutableConstructModel(constructModel.getName(), constructModel.getDescription(),
                                       toParameterGroupModelsDTO(madeParameters, constructModel.getParameterGroupModels()));
  }

  /**
   * @param madeParameters the DTO already made for a runtime parameter, if any (it is reused as is); the others are
   *                       converted
   */
  public static List<ParameterGroupModel> toParameterGroupModelsDTO(Function<org.mule.runtime.api.meta.model.parameter.ParameterModel, Optional<ParameterModel>> madeParameters,
                                                                    List<org.mule.runtime.api.meta.model.parameter.ParameterGroupModel> parameterGroupModels) {
    // The predicate keeps every parameter; only configurations filter.
    return parameterGroupModels.stream().map(group -> toParameterGroupModelDTO(madeParameters, group, parameter -> true))
        .collect(toList());
  }

  private static ParameterGroupModel toParameterGroupModelDTO(Function<org.mule.runtime.api.meta.model.parameter.ParameterModel, Optional<ParameterModel>> madeParameters,
                                                              org.mule.runtime.api.meta.model.parameter.ParameterGroupModel group,
                                                              Predicate<org.mule.runtime.api.meta.model.parameter.ParameterModel> kept) {
    // Parameter order is kept. madeParameters is asked first, and toParameterModelDTO runs only
    // when it returns empty.
    return new ParameterGroupModel(group.getName(), group.getDescription(),
                                   group.getParameterModels().stream().filter(kept)
                                       .map(parameter -> madeParameters.apply(parameter)
                                           .orElseGet(() -> toParameterModelDTO(parameter)))
                                       .collect(toList()));
  }

  /**
   * Always builds a new ImmutableParameterModel from the name, description, required flag,
   * expression support, default value and role; nothing is cached here.
   */
  public static ParameterModel toParameterModelDTO(org.mule.runtime.api.meta.model.parameter.ParameterModel parameterModel) {
    return new ImmutableParameterModel(parameterModel.getName(), parameterModel.getDescription(), parameterModel.isRequired(),
                                       toExpressionSupportDTO(parameterModel.getExpressionSupport()),
                                       parameterModel.getDefaultValue(), toParameterRoleDTO(parameterModel.getRole()));
  }

  public static ExpressionSupport toExpressionSupportDTO(org.mule.runtime.api.meta.ExpressionSupport expressionSupport) {
    // Carries the constant's name, for example SUPPORTED, so the API side needs no runtime enum;
    // null stays null.
    return expressionSupport == null ? null : new ExpressionSupport(expressionSupport.name());
  }

  public static ParameterRole toParameterRoleDTO(org.mule.runtime.api.meta.model.parameter.ParameterRole role) {
    // Converted by name like expression support; null stays null.
    return role == null ? null : new ParameterRole(role.name());
  }
}
