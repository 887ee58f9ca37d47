package org.mule.tooling.client.internal;

import static java.util.stream.Collectors.toList;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;
import org.mule.tooling.client.internal.ExtensionModelTargetVersionMediator.ComponentModelMediator;

/**
 * Makes the API's transfer object of a runtime extension model, for the runtime version the client targets. With a
 * target version, the parameters and nested elements that came later than it are left out of the operations, sources
 * and constructs (the models of an artifact's AST come straight from the runtime, not through the mediator of the
 * extension model service). A runtime parameter model that several components share gets one DTO.
 */
public class ExtensionModelFactory {

  private final Optional<MuleVersion> targetRuntimeVersion;
  private final Map<org.mule.runtime.api.meta.model.parameter.ParameterModel, ParameterModel> parameterDTOs =
      new IdentityHashMap<>();

  public ExtensionModelFactory(Optional<MuleVersion> targetRuntimeVersion) {
    this.targetRuntimeVersion = targetRuntimeVersion;
  }

  /**
   * @param minMuleVersion the least runtime version the extension runs on (from its plug-in's descriptor)
   */
  public ExtensionModel createExtensionModel(org.mule.runtime.api.meta.model.ExtensionModel extensionModel,
                                             String minMuleVersion) {
    Function<org.mule.runtime.api.meta.model.parameter.ParameterModel, Optional<ParameterModel>> madeParameters =
        this::madeParameter;
    return new ExtensionModel(extensionModel.getName(), extensionModel.getDescription(), extensionModel.getVersion(),
                              extensionModel.getVendor(), minMuleVersion,
                              ExtensionModelPartsFactory.toXmlDslModelDTO(extensionModel.getXmlDslModel()),
                              extensionModel.getConfigurationModels().stream()
                                  .map(configuration -> ExtensionModelPartsFactory.toConfigurationModelDTO(configuration,
                                                                                                           madeParameters))
                                  .collect(toList()),
                              targeted(extensionModel.getOperationModels()).stream()
                                  .map(operation -> ExtensionModelPartsFactory.toOperationModelDTO(operation, madeParameters))
                                  .collect(toList()),
                              targeted(extensionModel.getSourceModels()).stream()
                                  .map(source -> ExtensionModelPartsFactory.toSourceModelDTO(source, madeParameters))
                                  .collect(toList()),
                              extensionModel.getConnectionProviders().stream()
                                  .map(provider -> ExtensionModelPartsFactory.toConnectionProviderModelDTO(provider,
                                                                                                           madeParameters))
                                  .collect(toList()),
                              targeted(extensionModel.getConstructModels()).stream()
                                  .map(construct -> ExtensionModelPartsFactory.toConstructModelDTO(construct, madeParameters))
                                  .collect(toList()));
  }

  private <T extends ComponentModel> List<T> targeted(List<T> components) {
    if (!targetRuntimeVersion.isPresent()) {
      return components;
    }
    return components.stream()
        .map(component -> new ComponentModelMediator<>(targetRuntimeVersion.get(), component).getFilteredComponentModel())
        .collect(toList());
  }

  private Optional<ParameterModel> madeParameter(org.mule.runtime.api.meta.model.parameter.ParameterModel parameterModel) {
    return Optional.of(parameterDTOs.computeIfAbsent(parameterModel, ExtensionModelPartsFactory::toParameterModelDTO));
  }
}
