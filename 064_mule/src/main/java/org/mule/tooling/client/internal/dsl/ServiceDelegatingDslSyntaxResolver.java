/*
 * Binds one tooling extension model and one plugin descriptor list to
 * DefaultDslSyntaxResolverService, so that callers resolve syntax by passing only a component or a
 * type. Each resolve overload forwards to the service with the stored model and descriptors.
 * getSubTypes is answered from the tooling model alone and never reaches the service. invokeMethod
 * exposes resolve and dispose to a remote caller. It picks the overload from the first declared
 * class name and returns XStream-serialized results.
 */
package org.mule.tooling.client.internal.dsl;

import java.util.List;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.util.Preconditions;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;
import org.mule.tooling.client.internal.Command;
import org.mule.tooling.client.internal.serialization.XStreamServerSerializer;

class ServiceDelegatingDslSyntaxResolver implements DslSyntaxResolver, Command {

  /**
   * The service that does the resolution and owns the cache; the two fields below stay fixed for
   * this resolver's lifetime.
   */
  private final DefaultDslSyntaxResolverService delegate;
  private final ExtensionModel toolingModel;
  private final List<ArtifactDescriptor> pluginArtifactDescriptors;

  ServiceDelegatingDslSyntaxResolver(DefaultDslSyntaxResolverService service, ExtensionModel toolingModel,
                                     List<ArtifactDescriptor> pluginArtifactDescriptors) {
    delegate = service;
    this.toolingModel = toolingModel;
    this.pluginArtifactDescriptors = pluginArtifactDescriptors;
  }

  /**
   * All five component overloads differ only in the static type they forward, which selects the
   * matching service overload.
   */
  @Override
  public DslElementSyntax resolve(ConfigurationModel component) {
    return delegate.resolve(component, toolingModel, pluginArtifactDescriptors);
  }

  @Override
  public DslElementSyntax resolve(ConnectionProviderModel component) {
    return delegate.resolve(component, toolingModel, pluginArtifactDescriptors);
  }

  @Override
  public DslElementSyntax resolve(ConstructModel component) {
    return delegate.resolve(component, toolingModel, pluginArtifactDescriptors);
  }

  @Override
  public DslElementSyntax resolve(OperationModel component) {
    return delegate.resolve(component, toolingModel, pluginArtifactDescriptors);
  }

  @Override
  public DslElementSyntax resolve(SourceModel component) {
    return delegate.resolve(component, toolingModel, pluginArtifactDescriptors);
  }

  @Override
  public Optional<DslElementSyntax> resolve(MetadataType type) {
    // Empty when the runtime resolver has no syntax for the type.
    return delegate.resolve(type, toolingModel, pluginArtifactDescriptors);
  }

  /**
   * The subtypes the bound extension declares for the base type.
   */
  @Override
  public java.util.Set<org.mule.metadata.api.model.ObjectType> getSubTypes(org.mule.metadata.api.model.ObjectType baseType) {
    // Keeps each subtype declaration whose base type equals baseType and merges their subtypes
    // into one set. Subtypes repeated across several declarations appear once, and an unmatched
    // base type gives an empty set.
    return toolingModel.getSubTypes().stream().filter(subTypes -> baseType.equals(subTypes.getBaseType()))
        .flatMap(subTypes -> subTypes.getSubTypes().stream()).collect(java.util.stream.Collectors.toSet());
  }

  @Override
  public void dispose() {
    // Clears only the cache entry for this descriptor list and model pair, leaving other models
    // under the same descriptors cached.
    delegate.invalidate(pluginArtifactDescriptors, toolingModel);
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    switch (methodName) {
      case "resolve":
        Preconditions.checkState(arguments.length == 1, String
          .format("Wrong number of arguments when invoking method created on %s", getClass().getName()));

        // The overload is chosen by exact match of classes[0] against each model class name,
        // tested in this order; the deserialized argument is cast to the matched type.
        if (classes[0].equals(ConfigurationModel.class.getName())) {
          return XStreamServerSerializer.serialize(resolve((ConfigurationModel) XStreamServerSerializer.deserialize(arguments[0])));
        } else if (classes[0].equals(ConnectionProviderModel.class.getName())) {
          return XStreamServerSerializer
            .serialize(resolve((ConnectionProviderModel) XStreamServerSerializer.deserialize(arguments[0])));
        } else if (classes[0].equals(ConstructModel.class.getName())) {
          return XStreamServerSerializer
            .serialize(resolve((ConstructModel) XStreamServerSerializer.deserialize(arguments[0])));
        } else if (classes[0].equals(OperationModel.class.getName())) {
          return XStreamServerSerializer
            .serialize(resolve((OperationModel) XStreamServerSerializer.deserialize(arguments[0])));
        } else if (classes[0].equals(SourceModel.class.getName())) {
          return XStreamServerSerializer
            .serialize(resolve((SourceModel) XStreamServerSerializer.deserialize(arguments[0])));
        } else if (classes[0].equals(MetadataType.class.getName())) {
          // The MetadataType overload returns an Optional, so the serialized payload is the
          // Optional itself, not a bare syntax object.
          return XStreamServerSerializer
            .serialize(resolve((MetadataType) XStreamServerSerializer.deserialize(arguments[0])));
        }

        // Reached only when classes[0] matches none of the six class names.
        throw Command.notMatchingMethod(getClass(), methodName, classes);
      case "dispose":
        dispose();
        return null;
      default:
        throw Command.methodNotFound(getClass(), methodName);
    }
  }
}
