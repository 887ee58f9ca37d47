/*
 * Resolves XML DSL syntax for components and types of a tooling extension model. It finds the
 * runtime extension with the same name in a DslResolvingContext built from a list of plugin
 * artifact descriptors, resolves the syntax there, and copies the result into the tooling DTO.
 * getDslSyntaxResolverFactory checks the descriptor list and returns an inner factory bound to it.
 * That factory creates ServiceDelegatingDslSyntaxResolver instances, which call back into the
 * resolve methods here. Contexts and resolvers come from the shared DslSyntaxServiceCache, and
 * disposing a factory or a resolver invalidates the matching cache entries.
 */
package org.mule.tooling.client.internal.dsl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.mule.maven.client.api.MavenClient;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.NamedObject;
import org.mule.runtime.api.util.Preconditions;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolverFactory;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolverService;
import org.mule.tooling.client.api.artifact.dsl.request.DslSyntaxResolverFactoryRequest;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;
import org.mule.tooling.client.internal.Command;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;
import org.mule.tooling.client.internal.serialization.XStreamServerSerializer;
import org.mule.tooling.client.internal.utils.ExtensionModelUtils;

public class DefaultDslSyntaxResolverService implements DslSyntaxResolverService, Command {

  /**
   * Shared across every factory and resolver this service creates, so cached contexts and
   * resolvers outlive single calls until a dispose invalidates them.
   */
  private final DslSyntaxServiceCache dslSyntaxServiceCache;
  /**
   * Passed to the cache on every context lookup, along with the runtime extension model provider
   * below.
   */
  private final MavenClient mavenClient;
  private final MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider;

  public DefaultDslSyntaxResolverService(DslSyntaxServiceCache dslSyntaxServiceCache, MavenClient mavenClient,
                                         MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider) {
    this.dslSyntaxServiceCache = dslSyntaxServiceCache;
    this.mavenClient = mavenClient;
    this.muleRuntimeExtensionModelProvider = muleRuntimeExtensionModelProvider;
  }


  @Override
  public DslSyntaxResolverFactory getDslSyntaxResolverFactory(DslSyntaxResolverFactoryRequest request) {
    // The three checks run in order: a null request, a null descriptor list and an empty list are
    // each rejected before any factory is built.
    Preconditions.checkArgument(request != null, "The resolution request cannot be null");
    final List<ArtifactDescriptor> pluginArtifactDescriptors = request.getPluginArtifactDescriptors();
    Preconditions.checkArgument(pluginArtifactDescriptors != null, "pluginArtifactDescriptors cannot be null");
    Preconditions.checkArgument(!pluginArtifactDescriptors.isEmpty(), "At least one artifact plugin is required");
    // The inner factory receives the list reference as returned by the request and keeps it for
    // all resolvers it creates.
    final DefaultDslSyntaxResolverService delegate = this;
    return new InternalDslSyntaxResolverFactory(delegate, pluginArtifactDescriptors);
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    // Dispatches a remote call by method name; only getDslSyntaxResolverFactory is accepted, and
    // any other name raises the methodNotFound error.
    switch (methodName) {
      case "getDslSyntaxResolverFactory":
        Preconditions.checkState(arguments.length == 1, String
          .format("Wrong number of arguments when invoking method created on %s", getClass().getName()));
        // Exactly one argument, declared as DslSyntaxResolverFactoryRequest by its fully qualified
        // name, must be present before the XStream payload is deserialized and cast.
        Preconditions.checkState(classes.length == 1 && classes[0].equals(DslSyntaxResolverFactoryRequest.class.getName()),
                   String.format("Wrong type of arguments when invoking method created on %s", getClass().getName()));
        // The factory object itself is returned without serialization, unlike the resolver's
        // invokeMethod, which serializes its results.
        return getDslSyntaxResolverFactory((DslSyntaxResolverFactoryRequest) XStreamServerSerializer.deserialize(arguments[0]));
      default:
        throw Command.methodNotFound(getClass(), methodName);
    }
  }

  /**
   * Drops the cache entry tied to both the descriptor list and this model;
   * ServiceDelegatingDslSyntaxResolver.dispose calls it.
   */
  public void invalidate(List<ArtifactDescriptor> pluginArtifactDescriptors, ExtensionModel toolingModel) {
    dslSyntaxServiceCache.invalidate(pluginArtifactDescriptors, toolingModel);
  }

  /**
   * Each component overload passes doResolve a function that finds the runtime counterpart of the
   * tooling component once the runtime extension is known.
   */
  public DslElementSyntax resolve(SourceModel component, ExtensionModel toolingModel,
                                  List<ArtifactDescriptor> pluginArtifactDescriptors) {
    return doResolve(extension -> ExtensionModelUtils.find(extension, component), toolingModel, pluginArtifactDescriptors);
  }

  public DslElementSyntax resolve(OperationModel component, ExtensionModel toolingModel,
                                  List<ArtifactDescriptor> pluginArtifactDescriptors) {
    return doResolve(extension -> ExtensionModelUtils.find(extension, component), toolingModel, pluginArtifactDescriptors);
  }

  public DslElementSyntax resolve(ConstructModel component, ExtensionModel toolingModel,
                                  List<ArtifactDescriptor> pluginArtifactDescriptors) {
    return doResolve(extension -> ExtensionModelUtils.find(extension, component), toolingModel, pluginArtifactDescriptors);
  }


  public DslElementSyntax resolve(ConnectionProviderModel component, ExtensionModel toolingModel,
                                  List<ArtifactDescriptor> pluginArtifactDescriptors) {
    return doResolve(extension -> ExtensionModelUtils.find(extension, component), toolingModel, pluginArtifactDescriptors);
  }

  public DslElementSyntax resolve(ConfigurationModel component, ExtensionModel toolingModel,
                                  List<ArtifactDescriptor> pluginArtifactDescriptors) {
    return doResolve(extension -> ExtensionModelUtils.find(extension, component), toolingModel, pluginArtifactDescriptors);
  }

  /**
   * Package-private and returning Optional: it is empty when the runtime resolver yields no syntax
   * for the type; otherwise the syntax is converted with toDslDto.
   */
  Optional<DslElementSyntax> resolve(MetadataType type, ExtensionModel toolingModel,
                                     List<ArtifactDescriptor> pluginArtifactDescriptors) {
    // The context is requested from the cache on every call, with the same descriptors, client and
    // provider used by doResolve.
    DslResolvingContext context = dslSyntaxServiceCache.getContext(pluginArtifactDescriptors, mavenClient,
                                                                   muleRuntimeExtensionModelProvider);
    return dslSyntaxServiceCache.getResolver(findExtension(toolingModel, context), context)
        .resolve(type)
        .map(DefaultDslSyntaxResolverService::toDslDto);
  }

  /**
   * Steps: get the context, find the runtime extension by name, get that extension's resolver from
   * the cache, apply componentProvider to the extension, then convert the runtime syntax to the
   * DTO.
   */
  private DslElementSyntax doResolve(Function<org.mule.runtime.api.meta.model.ExtensionModel, NamedObject> componentProvider,
                                     ExtensionModel toolingModel,
                                     List<ArtifactDescriptor> pluginArtifactDescriptors) {
    DslResolvingContext context = dslSyntaxServiceCache.getContext(pluginArtifactDescriptors, mavenClient,
                                                                   muleRuntimeExtensionModelProvider);
    org.mule.runtime.api.meta.model.ExtensionModel extension = findExtension(toolingModel, context);
    // componentProvider must run on the runtime extension, not the tooling model, because the
    // runtime resolver only accepts runtime component models.
    return toDslDto(dslSyntaxServiceCache.getResolver(extension, context).resolve(componentProvider.apply(extension)));
  }

  private org.mule.runtime.api.meta.model.ExtensionModel findExtension(ExtensionModel toolingExtensionModel,
                                                                       DslResolvingContext resolvingContext) {
    // Matching is by name only. For a tooling model named "http" in a context holding only "db",
    // the message reads "Extension with name [http] not found in the current context. Available
    // extensions are [db]".
    org.mule.runtime.api.meta.model.ExtensionModel extension =
        resolvingContext.getExtension(toolingExtensionModel.getName())
            .orElseThrow(() -> new IllegalArgumentException(String.format("Extension with name [%s] not found in the current context. "
                + "Available extensions are %s",
                                                                          toolingExtensionModel.getName(),
                                                                          resolvingContext.getExtensions().stream()
                                                                              .map(e -> e.getName())
                                                                              .collect(Collectors.toList()))));
    return extension;
  }

  /**
   * Recursive deep conversion: every nested syntax, in generics and in contained elements, is
   * converted by calling this method again.
   */
  public static DslElementSyntax toDslDto(org.mule.runtime.extension.api.dsl.syntax.DslElementSyntax origin) {
    List<MetadataType> metadataTypes = new ArrayList<>();
    List<DslElementSyntax> dslElementsSyntax = new ArrayList<>();
    // Generics are split into two parallel lists: the type at index i pairs with the converted
    // syntax at index i, in the map's iteration order.
    origin.getGenerics().entrySet().stream().forEach(entry -> {
      metadataTypes.add(entry.getKey());
      dslElementsSyntax.add(toDslDto(entry.getValue()));
    });
    // Contained elements keep their keys, and each value is converted recursively into a new map
    // built by Collectors.toMap.
    return new DslElementSyntax(origin.getAttributeName(),
                                origin.getElementName(),
                                origin.getPrefix(),
                                origin.getNamespace(),
                                origin.isWrapped(),
                                origin.supportsAttributeDeclaration(),
                                origin.supportsChildDeclaration(),
                                origin.supportsTopLevelDeclaration(),
                                origin.requiresConfig(),
                                metadataTypes,
                                dslElementsSyntax,
                                origin.getContainedElementsByName().entrySet().stream()
                                    .collect(Collectors.toMap(Map.Entry::getKey, e -> toDslDto(e.getValue()))));
  }

  /**
   * Non-static inner class, so dispose reaches the outer service's cache field directly.
   */
  private class InternalDslSyntaxResolverFactory implements DslSyntaxResolverFactory, Command {

    private final DefaultDslSyntaxResolverService delegate;
    private final List<ArtifactDescriptor> pluginArtifactDescriptors;

    public InternalDslSyntaxResolverFactory(DefaultDslSyntaxResolverService delegate,
                                            List<ArtifactDescriptor> pluginArtifactDescriptors) {
      this.delegate = delegate;
      this.pluginArtifactDescriptors = pluginArtifactDescriptors;
    }

    @Override
    public DslSyntaxResolver createDslResolver(ExtensionModel toolingModel) {
      // Every call builds a new resolver bound to the given model and this factory's descriptors;
      // resolvers are not reused at this level.
      return new ServiceDelegatingDslSyntaxResolver(delegate, toolingModel, pluginArtifactDescriptors);
    }

    @Override
    public void dispose() {
      // Invalidates by descriptors alone, which is wider than a resolver's dispose, which also
      // names the extension model.
      dslSyntaxServiceCache.invalidate(pluginArtifactDescriptors);
    }

    @Override
    public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
      // Accepts createDslResolver and dispose; the first checks its single argument's declared
      // class before deserializing, and the second returns null because there is nothing to send
      // back.
      switch (methodName) {
        case "createDslResolver":
          Preconditions.checkState(arguments.length == 1, String
            .format("Wrong number of arguments when invoking method created on %s", getClass().getName()));
          Preconditions.checkState(classes.length == 1 && classes[0].equals(ExtensionModel.class.getName()),
                     String.format("Wrong type of arguments when invoking method created on %s", getClass().getName()));

          return createDslResolver((ExtensionModel) XStreamServerSerializer.deserialize(arguments[0]));
        case "dispose":
          dispose();
          return null;
        default:
          throw Command.methodNotFound(getClass(), methodName);
      }
    }
  }
}
