/*
 * Each lookup goes to the runtime extension model provider. Each runtime model is turned into the
 * API's model by a new ExtensionModelFactory for the target runtime version, together with the
 * minimum Mule version to record. For a descriptor that version comes from the provider, and for a
 * file it comes from the same load result. For the runtime's built-in models it is the model's own
 * version. Schemas pass through unconverted. When called by name, the one-argument methods
 * deserialize first and pick the overload from the runtime type of the deserialized object.
 */
package org.mule.tooling.client.internal;

import static java.util.Objects.requireNonNull;
import static java.util.stream.Collectors.toList;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.util.Preconditions;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.extension.ExtensionModelService;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * The client's extension model service: it gives the API's transfer objects of the extension models (and the schemas)
 * that the runtime side provides, for plug-ins given by their coordinates or as files, and of the runtime's own
 * extension models. The bootstrap calls it through {@link #invokeMethod}, with serialized arguments and results.
 */
public class ToolingExtensionModelAdapter implements ExtensionModelService, Command {

  private final MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider;
  private final Serializer serializer;
  /**
   * Passed as is to every factory; empty means no target version is given.
   */
  private final Optional<MuleVersion> targetRuntimeVersion;

  public ToolingExtensionModelAdapter(MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider, Serializer serializer,
                                      Optional<MuleVersion> targetRuntimeVersion) {
    this.muleRuntimeExtensionModelProvider = muleRuntimeExtensionModelProvider;
    this.serializer = serializer;
    this.targetRuntimeVersion = targetRuntimeVersion;
  }

  @Override
  public Optional<ExtensionModel> loadExtensionModel(ArtifactDescriptor pluginDescriptor) {
    requireNonNull(pluginDescriptor, "pluginDescriptor cannot be null");
    // The minimum version is asked for only when a model was found, and an absent one becomes
    // null.
    return muleRuntimeExtensionModelProvider.getExtensionModel(pluginDescriptor)
        .map(extensionModel -> toDTO(extensionModel,
                                     muleRuntimeExtensionModelProvider.getMinMuleVersion(pluginDescriptor).orElse(null)));
  }

  public Optional<ExtensionModel> loadExtensionModel(File pluginFile) {
    requireNonNull(pluginFile, "pluginFile cannot be null");
    // The model and its minimum version come from one load of the file.
    return muleRuntimeExtensionModelProvider.getExtensionModel(pluginFile)
        .map(information -> toDTO(information.getExtensionModel(), information.getMinMuleVersion()));
  }

  @Override
  public Optional<String> loadExtensionSchema(ArtifactDescriptor pluginDescriptor) {
    requireNonNull(pluginDescriptor, "pluginDescriptor cannot be null");
    return muleRuntimeExtensionModelProvider.getExtensionSchema(pluginDescriptor);
  }

  public Optional<String> loadExtensionSchema(File pluginFile) {
    requireNonNull(pluginFile, "pluginDescriptor cannot be null");
    return muleRuntimeExtensionModelProvider.getExtensionSchema(pluginFile);
  }

  /**
   * The runtime's own extension models, each for the runtime version it comes with.
   */
  public List<ExtensionModel> loadMuleExtensionModels() {
    return muleRuntimeExtensionModelProvider.getRuntimeExtensionModels().stream()
        .map(extensionModel -> toDTO(extensionModel, extensionModel.getVersion())).collect(toList());
  }

  private ExtensionModel toDTO(org.mule.runtime.api.meta.model.ExtensionModel extensionModel, String minMuleVersion) {
    // A new factory is made for each conversion, so conversions share no factory state.
    return new ExtensionModelFactory(targetRuntimeVersion).createExtensionModel(extensionModel, minMuleVersion);
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    switch (methodName) {
      case "loadExtensionModel": {
        Object argument = singleArgument(classes, arguments);
        // Anything that is not a File is cast to ArtifactDescriptor; singleArgument has already
        // limited the declared class to these two.
        return serializer.serialize(argument instanceof File ? loadExtensionModel((File) argument)
            : loadExtensionModel((ArtifactDescriptor) argument));
      }
      case "loadExtensionSchema": {
        Object argument = singleArgument(classes, arguments);
        return serializer.serialize(argument instanceof File ? loadExtensionSchema((File) argument)
            : loadExtensionSchema((ArtifactDescriptor) argument));
      }
      case "loadMuleExtensionModels":
        // Only the argument count is checked; the classes array is not read for this method.
        Preconditions.checkState(arguments.length == 0, wrong("number"));
        return serializer.serialize(loadMuleExtensionModels());
      default:
        throw Command.methodNotFound(getClass(), methodName);
    }
  }

  /** The one argument of a method taking a plug-in descriptor or a plug-in file. */
  private Object singleArgument(String[] classes, String[] arguments) {
    // Both arrays must hold exactly one entry, and this is checked before the type.
    Preconditions.checkState(arguments.length == 1 && classes.length == 1, wrong("number"));
    // Class names are compared fully qualified, and ArtifactDescriptor here is the API's
    // descriptor type imported by this file.
    Preconditions.checkState(classes[0].equals(ArtifactDescriptor.class.getName()) || classes[0].equals(File.class.getName()),
                             wrong("type"));
    return serializer.deserialize(arguments[0]);
  }

  private String wrong(String what) {
    // For example, wrong("type") gives "Wrong type of arguments when invoking method created on
    // org.mule.tooling.client.internal.ToolingExtensionModelAdapter", or the subclass's name when
    // called on one.
    return String.format("Wrong %s of arguments when invoking method created on %s", what, getClass().getName());
  }
}
